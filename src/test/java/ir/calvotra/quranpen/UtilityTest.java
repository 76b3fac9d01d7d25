/*
 * Plain JUnit checks of Utility's Quran arithmetic and formatting: ayah counts and running ayah
 * numbers, six-digit audio file names, conversion of digits both ways, Shamsi dates, and page and
 * juz lookups.
 */
package ir.calvotra.quranpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilityTest {
    @Test
    public void ayahCountsAndRunningNumbers() {
        int sum = 0;
        // GetSurahAyatNum takes surah indexes 0 to 113 while GetAyatCount takes 1 to 114; both
        // must total 6236 ayahs.
        for (int i = 0; i < 114; i++) sum += Utility.GetSurahAyatNum(i);
        assertEquals(6236, sum);
        assertEquals(6236, Utility.GetAyatCount(1, 114));
        // Surah 1 has 7 ayahs, so surah 2, ayah 1 is running number 8.
        assertEquals(8, Utility.GetRealAyahNumber(2, 1));
        assertEquals(6236, Utility.GetRealAyahNumber(114, 6));
    }

    @Test
    public void fileNamesCrossSurahs() {
        // The surah and the ayah are each padded to three digits.
        assertEquals("002255", Utility.GetFileName(2, 255));
        // After surah 1's last ayah (7) comes 002001; after 114:6, the very last ayah, it wraps
        // around to 001001.
        assertEquals("002001", Utility.GetNextAyahFileName(1, 7));
        assertEquals("001005", Utility.GetNextAyahFileName(1, 4));
        assertEquals("001001", Utility.GetNextAyahFileName(114, 6));
    }

    @Test
    public void digitsBothWays() {
        assertEquals("صفحه ١١٤", Utility.EnglishToArabic("صفحه 114"));
        // Persian digits (۰۹۱) and Arabic-Indic digits (٢) are both converted, and ASCII digits
        // are left as they are.
        assertEquals("09123", Utility.ArabicToEnglish("۰۹۱٢3"));
    }

    @Test
    public void shamsiDates() {
        // 20 March 2024 is the first day of 1403; because 1403 has 30 days in its last month, the
        // new year starts a day later.
        assertEquals("1403/01/01", Utility.GetShamsidate("2024-03-20"));
        assertEquals("1403/12/30", Utility.GetShamsidate("2025-03-20")); // 1403 is a leap year
        assertEquals("1404/01/01", Utility.GetShamsidate("2025-03-21"));
        // The result depends on today's date, so only its shape and a 14xx year are checked.
        assertTrue(Utility.GetCurrentShamsidate().matches("14\\d\\d/\\d\\d/\\d\\d"));
    }

    @Test
    public void pagesAndJuz() {
        // Surah indexes here start at 0: surah 0 starts on page 1 and surah 113 on page 604.
        assertEquals(1, Utility.GetFirstPageOfSurah(0));
        assertEquals(2, Utility.GetFirstPageOfSurah(1));
        assertEquals(604, Utility.GetFirstPageOfSurah(113));
        assertEquals(1, Utility.GetJozNumber(1));
        // Page 21 is still juz 1 and page 22 starts juz 2; pages 582 through 604 are juz 30.
        assertEquals(1, Utility.GetJozNumber(21));
        assertEquals(2, Utility.GetJozNumber(22));
        assertEquals(30, Utility.GetJozNumber(582));
        assertEquals(30, Utility.GetJozNumber(604));
    }
}
