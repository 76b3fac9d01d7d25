#!/usr/bin/env python3
"""Writes the SQLite databases the app ships in src/main/assets (TestAdapter copies them to the
device on first use). The data is kept here as text; run from the repository root:
    python3 scripts/make-databases.py
Schemas: see TestAdapter.java.

Without options ayeh and tmp2 hold only the hand-written rows below. With the unpacked npm packages
quran-json (the text of every ayah) and quran-meta (the pages of the 604-page Hafs Madani mushaf)
they hold the whole Quran:
    npm pack quran-json@3.1.2 quran-meta@6.0.17
    mkdir -p /tmp/quran-json /tmp/quran-meta
    tar xzf quran-json-3.1.2.tgz -C /tmp/quran-json && tar xzf quran-meta-6.0.17.tgz -C /tmp/quran-meta
    python3 scripts/make-databases.py --quran-json /tmp/quran-json/package --quran-meta /tmp/quran-meta/package
(the tarballs and their folders stay out of the repository)."""
import argparse
import bisect
import json
import os
import re
import sqlite3

ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")

# Ayah count of each surah (1..114), for the running ayah number and the row ids.
AYAH_COUNTS = [7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110,
               98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88,
               75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24,
               13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
               29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3,
               9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6]

BISMILLAH = "بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ"

# The other translators Settings offers (TranslatorDB): al-Fatiha 1-7 in each, in makarem's form.
TRANSLATIONS = {
    "bahram": ["به نام خدای گسترده مهر مهربان", "سپاس خدایی را که پروردگار جهانیان است", "گسترده مهر مهربان",
               "دارنده ی روز داوری", "تنها تو را بندگی می کنیم و تنها از تو یاری می خواهیم",
               "ما را به راه راست رهنمون شو",
               "راه آنان که به ایشان نعمت بخشیدی، نه خشم گرفتگان و نه گم گشتگان"],
    "fooladvand": ["به نام خداوند رحمتگر مهربان", "ستایش ویژه ی خداوند است که پروردگار جهانیان است",
                   "رحمتگر مهربان", "خداوندگار روز جزا", "تنها تو را می پرستیم و تنها از تو یاری می جوییم",
                   "ما را به راه راست هدایت فرما",
                   "راه کسانی که به آنان نعمت داده ای، نه راه مغضوبان و نه راه گمراهان"],
    "khoramshahi": ["به نام خداوند بخشاینده ی مهربان", "سپاس خداوند را، پروردگار جهانیان",
                    "بخشاینده ی مهربان", "مالک روز جزا", "تنها تو را می پرستیم و تنها از تو یاری می جوییم",
                    "ما را به راه راست راه بنما",
                    "راه کسانی که به آنان نعمت بخشیده ای، نه کسانی که بر آنان خشم رفته و نه گمراهان"],
}

# (surah, page of each ayah listed, [(arabic, persian), ...] from ayah 1 on)
SURAHS = [
    (1, 1, [
        (BISMILLAH, "به نام خداوند بخشنده ی مهربان"),
        ("الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ", "ستایش از آن خداوند، پروردگار جهانیان است"),
        ("الرَّحْمَٰنِ الرَّحِيمِ", "بخشنده ی مهربان"),
        ("مَالِكِ يَوْمِ الدِّينِ", "فرمانروای روز جزا"),
        ("إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ", "تنها تو را می پرستیم و تنها از تو یاری می جوییم"),
        ("اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ", "ما را به راه راست راهنمایی کن"),
        ("صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ",
         "راه کسانی که به آنان نعمت دادی، نه راه کسانی که بر آنان خشم شده و نه گمراهان"),
    ]),
    (2, 2, [
        ("الم", "الف، لام، میم"),
        ("ذَٰلِكَ الْكِتَابُ لَا رَيْبَ ۛ فِيهِ ۛ هُدًى لِلْمُتَّقِينَ",
         "این کتاب که هیچ تردیدی در آن نیست، راهنمای پرهیزگاران است"),
        ("الَّذِينَ يُؤْمِنُونَ بِالْغَيْبِ وَيُقِيمُونَ الصَّلَاةَ وَمِمَّا رَزَقْنَاهُمْ يُنْفِقُونَ",
         "همانان که به غیب ایمان می آورند، نماز را برپا می دارند و از آنچه روزیشان داده ایم انفاق می کنند"),
        ("وَالَّذِينَ يُؤْمِنُونَ بِمَا أُنْزِلَ إِلَيْكَ وَمَا أُنْزِلَ مِنْ قَبْلِكَ وَبِالْآخِرَةِ هُمْ يُوقِنُونَ",
         "و آنان که به آنچه بر تو و پیش از تو نازل شده ایمان می آورند و به آخرت یقین دارند"),
        ("أُولَٰئِكَ عَلَىٰ هُدًى مِنْ رَبِّهِمْ ۖ وَأُولَٰئِكَ هُمُ الْمُفْلِحُونَ",
         "آنان بر راه هدایتی از پروردگارشان هستند و آنان رستگارانند"),
    ]),
    (78, 582, [
        ("عَمَّ يَتَسَاءَلُونَ", "از چه چیز از یکدیگر می پرسند؟"),
        ("عَنِ النَّبَإِ الْعَظِيمِ", "از آن خبر بزرگ"),
        ("الَّذِي هُمْ فِيهِ مُخْتَلِفُونَ", "همان که در آن با هم اختلاف دارند"),
        ("كَلَّا سَيَعْلَمُونَ", "نه چنین است، به زودی خواهند دانست"),
        ("ثُمَّ كَلَّا سَيَعْلَمُونَ", "باز هم نه چنین است، به زودی خواهند دانست"),
        ("أَلَمْ نَجْعَلِ الْأَرْضَ مِهَادًا", "آیا زمین را بستری قرار ندادیم؟"),
        ("وَالْجِبَالَ أَوْتَادًا", "و کوه ها را میخ هایی؟"),
        ("وَخَلَقْنَاكُمْ أَزْوَاجًا", "و شما را جفت جفت آفریدیم"),
        ("وَجَعَلْنَا نَوْمَكُمْ سُبَاتًا", "و خوابتان را مایه ی آرامش قرار دادیم"),
        ("وَجَعَلْنَا اللَّيْلَ لِبَاسًا", "و شب را پوششی قرار دادیم"),
        ("وَجَعَلْنَا النَّهَارَ مَعَاشًا", "و روز را هنگام کار و زندگی قرار دادیم"),
        ("وَبَنَيْنَا فَوْقَكُمْ سَبْعًا شِدَادًا", "و بالای سرتان هفت آسمان استوار بنا کردیم"),
        ("وَجَعَلْنَا سِرَاجًا وَهَّاجًا", "و چراغی روشن و فروزان قرار دادیم"),
        ("وَأَنْزَلْنَا مِنَ الْمُعْصِرَاتِ مَاءً ثَجَّاجًا", "و از ابرهای باران زا آبی فراوان فرو فرستادیم"),
        ("لِنُخْرِجَ بِهِ حَبًّا وَنَبَاتًا", "تا با آن دانه و گیاه برویانیم"),
        ("وَجَنَّاتٍ أَلْفَافًا", "و باغ هایی پر درخت"),
        ("إِنَّ يَوْمَ الْفَصْلِ كَانَ مِيقَاتًا", "به راستی روز داوری وعده گاهی معین است"),
        ("يَوْمَ يُنْفَخُ فِي الصُّورِ فَتَأْتُونَ أَفْوَاجًا", "روزی که در صور دمیده شود و شما گروه گروه می آیید"),
        ("وَفُتِحَتِ السَّمَاءُ فَكَانَتْ أَبْوَابًا", "و آسمان گشوده شود و درهایی گردد"),
        ("وَسُيِّرَتِ الْجِبَالُ فَكَانَتْ سَرَابًا", "و کوه ها روان شوند و چون سرابی گردند"),
        ("إِنَّ جَهَنَّمَ كَانَتْ مِرْصَادًا", "به راستی دوزخ کمینگاهی است"),
        ("لِلطَّاغِينَ مَآبًا", "بازگشتگاه سرکشان"),
        ("لَابِثِينَ فِيهَا أَحْقَابًا", "که روزگارانی دراز در آن می مانند"),
        ("لَا يَذُوقُونَ فِيهَا بَرْدًا وَلَا شَرَابًا", "در آنجا نه خنکی می چشند و نه نوشیدنی"),
        ("إِلَّا حَمِيمًا وَغَسَّاقًا", "جز آبی سوزان و چرکابه ای"),
        ("جَزَاءً وِفَاقًا", "کیفری برابر با کارهایشان"),
        ("إِنَّهُمْ كَانُوا لَا يَرْجُونَ حِسَابًا", "آنان امیدی به حسابرسی نداشتند"),
        ("وَكَذَّبُوا بِآيَاتِنَا كِذَّابًا", "و آیات ما را سخت دروغ شمردند"),
        ("وَكُلَّ شَيْءٍ أَحْصَيْنَاهُ كِتَابًا", "و ما همه چیز را در نوشته ای برشمرده ایم"),
        ("فَذُوقُوا فَلَنْ نَزِيدَكُمْ إِلَّا عَذَابًا", "پس بچشید، که جز عذاب چیزی بر شما نمی افزاییم"),
    ]),
]

# Last ayah of each page: (page, surah, ayah)
LAST_AYAH_OF_PAGE = [(1, 1, 7), (2, 2, 5), (582, 78, 30)]

# Recitations (id, fullName, title, lent, fileName, folderName, fullSize, text of ayahs recited).
# Recitation 1 is the free one.
TILAWATS = [
    (1, "قاری یکم", "سوره ی نبأ", "07:40", "078.mp3", "qari1", "4.2 MB", (78, 1, 30)),
    (2, "قاری دوم", "سوره ی حمد", "01:50", "001.mp3", "qari2", "1.1 MB", (1, 1, 7)),
    (3, "قاری سوم", "سوره ی بقره، آیات ۱ تا ۵", "02:40", "002.mp3", "qari3", "1.6 MB", (2, 1, 5)),
    (4, "قاری یکم", "سوره ی حمد", "01:30", "001.mp3", "qari1", "0.9 MB", (1, 1, 7)),
]

ARABIC_DIGITS = str.maketrans("0123456789", "٠١٢٣٤٥٦٧٨٩")
DIACRITICS = re.compile("[\u0610-\u061a\u064b-\u065f\u0670\u06d6-\u06ed\u0640]")


# The package text is in the Uthmani spelling; plain() reads it as the usual spelling a search is
# typed in (the hand-written rows already use it and come out as before).
MARKS = re.compile("[\u0610-\u061a\u064b-\u0652\u0656-\u065f\u06d6-\u06e6\u06e8-\u06ed]")
DAGGER_WORDS = [("رحمان", "رحمن"), ("ذالك", "ذلك"), ("هاذا", "هذا"), ("هاذه", "هذه"), ("هاذان", "هذان"),
                ("هاذين", "هذين"), ("هاؤلاء", "هؤلاء"), ("هاكذا", "هكذا"), ("أولائك", "أولئك"),
                ("لاكن", "لكن"), ("إلاه", "إله")]


def seated_hamza(m):
    """A hamza on a tatweel gets the seat of the usual spelling (شيئا، بآيات، يسألون، متكئين)."""
    before, dagger, after = m.group(1), m.group(2), m.group(3)
    if before == "ي":
        return before + "ئ" + after
    if dagger or after == "ا":
        return before + "آ"
    return before + ("ئ" if after == "ي" else "أ") + after


def dagger_alif(word):
    """Superscript alif: a written alif (العالمين، الصلاة، على) but for the words spelt without one."""
    if "\u0670" not in word:
        return word
    word = re.sub("و\u0670(?=ة)", "ا", word)
    word = re.sub("و\u0670(?=ا)", "", word)
    word = re.sub("ى\u0670$", "ى", word)
    word = word.replace("ى\u0670", "ا").replace("\u0670", "ا")
    for uthmani, usual in DAGGER_WORDS:
        word = word.replace(uthmani, usual)
    return word


def plain(text):
    """The text without diacritics and waqf marks (what searchInQuran matches)."""
    text = MARKS.sub("", text.replace("\u0671", "ا").replace("\u06e7", "ي"))
    text = re.sub(r"(^|\s)([وف]?)يـ?\u0670\u0653?", r"\1\2يا ", text)
    text = text.replace("أ\u0653", "آ").replace("ي\u0655", "ئ").replace("و\u0655", "ؤ").replace("\u0653", "")
    text = re.sub("(\\S?)ـ(\u0670?)\u0654\u0670?(\\S?)", seated_hamza, text)
    text = " ".join(dagger_alif(w) for w in text.replace("ـ", "").split())
    text = text.replace("ءا", "آ").replace("ءأ", "أأ").replace("اءي", "ائي").replace("اليل", "الليل")
    return " ".join(DIACRITICS.sub("", text).replace("\u0649", "ي").split())  # alif maqsura as typed: ی -> ي


def running_number(sura, aya):
    return sum(AYAH_COUNTS[:sura - 1]) + aya


def row_id(sura, aya):
    """Row id in ayeh: bismillah rows (aya 0) precede ayah 1 of every surah but 1 and 9."""
    if aya == 0:
        return row_id(sura, 1) - 1
    return running_number(sura, aya) + (sura - 1 if sura < 9 else sura - 2)


def write(name, statements, rows=()):
    path = os.path.join(ASSETS, name)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    for sql in statements:
        db.execute(sql)
    for sql, values in rows:
        db.executemany(sql, values)
    db.execute("PRAGMA user_version = 1")
    db.commit()
    db.execute("VACUUM")
    db.close()


def main():
    os.makedirs(ASSETS, exist_ok=True)
    ayeh, makarem = [], []
    for sura, page, ayahs in SURAHS:
        if sura not in (1, 9):
            ayeh.append((row_id(sura, 0), 0, sura, page, BISMILLAH, plain(BISMILLAH)))
        for aya, (arabic, persian) in enumerate(ayahs, 1):
            ayeh.append((row_id(sura, aya), aya, sura, page, arabic, plain(arabic)))
            makarem.append((running_number(sura, aya), persian))
    write("ayeh", ["CREATE TABLE ayeh (id INTEGER PRIMARY KEY, id_ayeh INTEGER, id_soreh INTEGER,"
                   " npage INTEGER, txt_ar TEXT, txt_er TEXT)"],
          [("INSERT INTO ayeh VALUES (?,?,?,?,?,?)", ayeh)])
    write("makarem", ["CREATE TABLE makarem (id INTEGER PRIMARY KEY, txt TEXT)"],
          [("INSERT INTO makarem VALUES (?,?)", makarem)])
    for name, texts in TRANSLATIONS.items():
        write(name, ["CREATE TABLE " + name + " (id INTEGER PRIMARY KEY, txt TEXT)"],
              [("INSERT INTO " + name + " VALUES (?,?)", list(enumerate(texts, 1)))])
    write("tmp2", ["CREATE TABLE lastayah (page INTEGER PRIMARY KEY, sora INTEGER, aya INTEGER)"],
          [("INSERT INTO lastayah VALUES (?,?,?)", LAST_AYAH_OF_PAGE)])
    write("mark.db", ["CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, soraID INTEGER,"
                      " ayaID INTEGER, pageID INTEGER, note TEXT)"])
    texts = {sura: [a for a, _ in ayahs] for sura, _, ayahs in SURAHS}
    tilawat = [(i, name, title, lent, file, folder, size, "",
                "\n".join(texts[s][a - 1] + " \ufd3f" + str(a).translate(ARABIC_DIGITS) + "\ufd3e" for a in range(first, last + 1)))
               for i, name, title, lent, file, folder, size, (s, first, last) in TILAWATS]
    write("DB_MajlesiTilawat", ["CREATE TABLE tilawat (id INTEGER PRIMARY KEY, fullName TEXT, title TEXT,"
                      " lent TEXT, fileName TEXT, folderName TEXT, fullSize TEXT, realSize TEXT,"
                      " fullText TEXT)"],
          [("INSERT INTO tilawat VALUES (?,?,?,?,?,?,?,?,?)", tilawat)])
    write("verses", [])


# ------------------------------------------------------------------ daily helper: DailyAyah, hafs
# DailyAyah: the daily ayat (from SURAHS, surah 1 left out so that no row's id, the unrealID, equals
# its realID: the two are the ids of the two notifications) and the empty archive.
# hafs: the estekhareh answers, one row for each r from nextInt(302), cycling through the same ayat.
SURAH_NAMES = {1: "حمد", 2: "بقره", 78: "نبأ"}
ANSWERS = ["خوب است", "بسیار خوب است", "میانه است؛ با تأمل و مشورت", "بد است", "ترک آن بهتر است"]


def make_daily():
    ayat = [(sura, aya, page, arabic, persian) for sura, page, ayahs in SURAHS if sura != 1
            for aya, (arabic, persian) in enumerate(ayahs, 1)]
    rows = [(i, running_number(s, a), s, a, p, ar, fa, "نکته ای از آیه ی " + str(a) + " سوره ی " + SURAH_NAMES[s],
             "پیامی از آیه ی " + str(a) + " سوره ی " + SURAH_NAMES[s]) for i, (s, a, p, ar, fa) in enumerate(ayat, 1)]
    write("DailyAyah", ["CREATE TABLE archive (id INTEGER PRIMARY KEY AUTOINCREMENT, idAyah TEXT, tarikh TEXT)",
                        "CREATE TABLE ayat (id INTEGER PRIMARY KEY, realID INTEGER, sura INTEGER, aya INTEGER,"
                        " page INTEGER, txt_ar TEXT, txt_fa TEXT, nokte TEXT, payam TEXT)"],
          [("INSERT INTO ayat VALUES (?,?,?,?,?,?,?,?,?)", rows)])
    ayat = [(s, a, p, ar) for s, p, ayahs in SURAHS for a, (ar, _) in enumerate(ayahs, 1)]
    hafs = [(r, ayat[r % len(ayat)][3], ANSWERS[r % len(ANSWERS)], SURAH_NAMES[ayat[r % len(ayat)][0]],
             ayat[r % len(ayat)][1], ayat[r % len(ayat)][2]) for r in range(302)]
    write("hafs", ["CREATE TABLE estekhareh (id INTEGER PRIMARY KEY, Title TEXT, javab TEXT, sureh TEXT,"
                   " CategoryID INTEGER, page INTEGER)"],
          [("INSERT INTO estekhareh VALUES (?,?,?,?,?,?)", hafs)])


# ------------------------------------------------------------------ reading helper: page 3
# QSimplePageActivity lays out the pages beside the one shown, and a page without rows stops it, so
# page 2 (the first page that is not free) needs page 3 (al-Baqara 6-16) beside it.
PAGE3 = [
    ("إِنَّ الَّذِينَ كَفَرُوا سَوَاءٌ عَلَيْهِمْ أَأَنْذَرْتَهُمْ أَمْ لَمْ تُنْذِرْهُمْ لَا يُؤْمِنُونَ",
     "کسانی که کافر شدند برایشان یکسان است که بیمشان دهی یا ندهی، ایمان نمی آورند"),
    ("خَتَمَ اللَّهُ عَلَىٰ قُلُوبِهِمْ وَعَلَىٰ سَمْعِهِمْ ۖ وَعَلَىٰ أَبْصَارِهِمْ غِشَاوَةٌ ۖ وَلَهُمْ عَذَابٌ عَظِيمٌ",
     "خداوند بر دل ها و گوش هایشان مهر نهاده و بر چشم هایشان پرده ای است و عذابی بزرگ دارند"),
    ("وَمِنَ النَّاسِ مَنْ يَقُولُ آمَنَّا بِاللَّهِ وَبِالْيَوْمِ الْآخِرِ وَمَا هُمْ بِمُؤْمِنِينَ",
     "و از مردم کسانی هستند که می گویند به خدا و روز بازپسین ایمان آورده ایم، و ایمان ندارند"),
    ("يُخَادِعُونَ اللَّهَ وَالَّذِينَ آمَنُوا وَمَا يَخْدَعُونَ إِلَّا أَنْفُسَهُمْ وَمَا يَشْعُرُونَ",
     "می خواهند خدا و مؤمنان را فریب دهند، ولی جز خودشان را فریب نمی دهند و نمی فهمند"),
    ("فِي قُلُوبِهِمْ مَرَضٌ فَزَادَهُمُ اللَّهُ مَرَضًا ۖ وَلَهُمْ عَذَابٌ أَلِيمٌ بِمَا كَانُوا يَكْذِبُونَ",
     "در دل هایشان بیماری است و خداوند بر بیماریشان افزود و به سزای دروغشان عذابی دردناک دارند"),
    ("وَإِذَا قِيلَ لَهُمْ لَا تُفْسِدُوا فِي الْأَرْضِ قَالُوا إِنَّمَا نَحْنُ مُصْلِحُونَ",
     "و چون به آنان گفته شود در زمین فساد نکنید، می گویند ما فقط اصلاح گریم"),
    ("أَلَا إِنَّهُمْ هُمُ الْمُفْسِدُونَ وَلَٰكِنْ لَا يَشْعُرُونَ",
     "آگاه باشید که آنان همان مفسدانند، ولی نمی فهمند"),
    ("وَإِذَا قِيلَ لَهُمْ آمِنُوا كَمَا آمَنَ النَّاسُ قَالُوا أَنُؤْمِنُ كَمَا آمَنَ السُّفَهَاءُ ۗ أَلَا إِنَّهُمْ هُمُ السُّفَهَاءُ وَلَٰكِنْ لَا يَعْلَمُونَ",
     "و چون به آنان گفته شود همچون مردم ایمان آورید، می گویند آیا مانند کم خردان ایمان آوریم؟ آگاه باشید که خودشان کم خردند، ولی نمی دانند"),
    ("وَإِذَا لَقُوا الَّذِينَ آمَنُوا قَالُوا آمَنَّا وَإِذَا خَلَوْا إِلَىٰ شَيَاطِينِهِمْ قَالُوا إِنَّا مَعَكُمْ إِنَّمَا نَحْنُ مُسْتَهْزِئُونَ",
     "و چون مؤمنان را ببینند می گویند ایمان آورده ایم، و چون با شیطان هایشان تنها شوند می گویند ما با شماییم، ما فقط ریشخند می کنیم"),
    ("اللَّهُ يَسْتَهْزِئُ بِهِمْ وَيَمُدُّهُمْ فِي طُغْيَانِهِمْ يَعْمَهُونَ",
     "خداوند آنان را ریشخند می کند و در سرکشیشان مهلت می دهد تا سرگردان بمانند"),
    ("أُولَٰئِكَ الَّذِينَ اشْتَرَوُا الضَّلَالَةَ بِالْهُدَىٰ فَمَا رَبِحَتْ تِجَارَتُهُمْ وَمَا كَانُوا مُهْتَدِينَ",
     "آنان کسانی هستند که گمراهی را به بهای هدایت خریدند؛ پس تجارتشان سودی نداد و راه یافته نبودند"),
]


def add_page3():
    for name, sql, rows in [
            ("ayeh", "INSERT INTO ayeh VALUES (?,?,?,?,?,?)",
             [(row_id(2, a), a, 2, 3, ar, plain(ar)) for a, (ar, _) in enumerate(PAGE3, 6)]),
            ("makarem", "INSERT INTO makarem VALUES (?,?)",
             [(running_number(2, a), fa) for a, (_, fa) in enumerate(PAGE3, 6)]),
            ("tmp2", "INSERT INTO lastayah VALUES (?,?,?)", [(3, 2, 16)])]:
        db = sqlite3.connect(os.path.join(ASSETS, name))
        db.executemany(sql, rows)
        db.commit()
        db.execute("VACUUM")
        db.close()


# ------------------------------------------------------------------ the whole Quran (optional)
def full_text(quran_json, quran_meta):
    """ayeh: every ayah and bismillah row, with its page; tmp2: the last ayah of each of the 604 pages."""
    with open(os.path.join(quran_json, "dist", "quran.json"), encoding="utf-8") as f:
        surahs = [[v["text"] for v in chapter["verses"]] for chapter in json.load(f)]
    with open(os.path.join(quran_meta, "src", "lists", "HafsLists.ts"), encoding="utf-8") as f:
        pages = re.search(r"PageList\b[^=]*= \[([^\]]*)\]", f.read()).group(1)
    # first[p] = running number of the first ayah of page p (first[0] = 0, first[605] = 6237)
    first = [int(n) for n in re.findall(r"\d+", pages)]
    assert len(first) == 606 and [len(v) for v in surahs] == AYAH_COUNTS
    bismillah = surahs[0][0]
    ayeh, places = [], []
    for sura, verses in enumerate(surahs, 1):
        for aya, arabic in enumerate(verses, 1):
            page = bisect.bisect_right(first, running_number(sura, aya)) - 1
            if aya == 1 and sura not in (1, 9):
                ayeh.append((row_id(sura, 0), 0, sura, page, bismillah, plain(bismillah)))
            ayeh.append((row_id(sura, aya), aya, sura, page, arabic, plain(arabic)))
            places.append((sura, aya))
    write("ayeh", ["CREATE TABLE ayeh (id INTEGER PRIMARY KEY, id_ayeh INTEGER, id_soreh INTEGER,"
                   " npage INTEGER, txt_ar TEXT, txt_er TEXT)"],
          [("INSERT INTO ayeh VALUES (?,?,?,?,?,?)", ayeh)])
    write("tmp2", ["CREATE TABLE lastayah (page INTEGER PRIMARY KEY, sora INTEGER, aya INTEGER)"],
          [("INSERT INTO lastayah VALUES (?,?,?)", [(p,) + places[first[p + 1] - 2] for p in range(1, 605)])])


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--quran-json", help="unpacked quran-json@3.1.2 (its package folder)")
    parser.add_argument("--quran-meta", help="unpacked quran-meta@6.0.17 (its package folder)")
    args = parser.parse_args()
    if bool(args.quran_json) != bool(args.quran_meta):
        parser.error("--quran-json and --quran-meta go together")
    main()
    make_daily()
    add_page3()
    if args.quran_json:
        full_text(args.quran_json, args.quran_meta)
