/*
 * Maps a reciter index from 0 to 50 to several parallel values: a folder name, a download base
 * URL, a Persian display label and an image file name. It also counts locally downloaded page
 * files and converts digits for display. The index is the shared key, so adding or reordering a
 * reciter means changing GetghariName, GetGhariUrl, SetGharihaNames and str_ghari together.
 * Downloaded_Files joins GetghariName with a zero-padded page number to probe local storage.
 * GetGhariPersianName refills the shared static array before it reads it.
 */
package ir.calvotra.quranpen;

import java.io.File;

public class GhariInfo {
	/**
	 * Shared label table with one slot per index 0–50. Only SetGharihaNames fills it, so every
	 * slot stays null until that method has run once.
	 */
	public static String[] ghariha = new String[51];
	/**
	 * Tests each index in turn and returns the matching folder name. Any index outside 0–50,
	 * including a negative one, falls through to the empty string rather than throwing.
	 * Downloaded_Files uses the result as a path segment.
	 */
	public static String GetghariName(int index){
		if (index==0) return "Parhizgar_48kbps";
		if (index==1) return "Motaz_Aghayi";
		if (index==2) return "Karim_Mansoori_40kbps";
		if (index==3) return "Husary_Muallim_128kbps";
		if (index==4) return "muhammad_siddiq_al-minshawi_teacher";
		if (index==5) return "yusuf_kalo";
		if (index==6) return "taha_al-junaid";
		if (index==7) return "al-hasan_buraiyyah";
		if (index==8) return "Ghamadi_40kbps";
		if (index==9) return "Abdul_Basit_Murattal_64kbps";
		if (index==10) return "Abdul_Basit_Murattal_192kbps";
		if (index==11) return "Abdul_Basit_Mujawwad_128kbps";
		if (index==12) return "Menshawi_16kbps";
		if (index==13) return "Minshawy_Murattal_128kbps";
		if (index==14) return "Minshawy_Mujawwad_64kbps";
		if (index==15) return "Minshawy_Mujawwad_192kbps";
		if (index==16) return "Abu_Bakr_Ash-Shaatree_64kbps";
		if (index==17) return "Abu_Bakr_Ash-Shaatree_128kbps";
		if (index==18) return "Abdullah_Basfar_32kbps";
		if (index==19) return "Abdullah_Basfar_64kbps";
		if (index==20) return "Abdullah_Basfar_192kbps";
		if (index==21) return "Abdurrahmaan_As-Sudais_64kbps";
		if (index==22) return "Abdurrahmaan_As-Sudais_192kbps";
		if (index==23) return "Ahmed_ibn_Ali_al-Ajamy_64kbps_QuranExplorer.Com";
		if (index==24) return "Alafasy_64kbps";
		if (index==25) return "Alafasy_128kbps";
		if (index==26) return "Hani_Rifai_64kbps";
		if (index==27) return "Hani_Rifai_192kbps";
		if (index==28) return "Husary_64kbps";
		if (index==29) return "Husary_128kbps";
		if (index==30) return "Husary_Mujawwad_64kbps";
		if (index==31) return "Husary_128kbps_Mujawwad";
		if (index==32) return "Ibrahim_Akhdar_32kbps";
		if (index==33) return "Maher_AlMuaiqly_64kbps";
		if (index==34) return "Mohammad_al_Tablaway_64kbps";
		if (index==35) return "Mohammad_al_Tablaway_128kbps";
		if (index==36) return "Muhammad_Ayyoub_64kbps";
		if (index==37) return "Muhammad_Ayyoub_128kbps";
		if (index==38) return "Muhammad_Jibreel_64kbps";
		if (index==39) return "Muhammad_Jibreel_128kbps";
		if (index==40) return "Saood_ash-Shuraym_64kbps";
		if (index==41) return "Saood_ash-Shuraym_128kbps";
		if (index==42) return "Salaah_AbdulRahman_Bukhatir_128kbps";
		if (index==43) return "Muhsin_Al_Qasim_192kbps";
		if (index==44) return "Abdullaah_3awwaad_Al-Juhaynee_128kbps";
		if (index==45) return "Salah_Al_Budair_128kbps";
		if (index==46) return "Abdullah_Matroud_128kbps";
		if (index==47) return "Ahmed_Neana_128kbps";
		if (index==48) return "khalefa_al_tunaiji_64kbps";
		if (index==49) return "mahmoud_ali_al_banna_32kbps";
		if (index==50) return "Ali_Jaber_64kbps";
	    
		
		// With this empty result, Downloaded_Files probes "sdcard/pen_tmp/audio//001" and the
		// like, so an unknown index counts files under the audio folder itself.
		return "";
	}
	/**
	 * Returns a base URL that ends in a slash, so a file name can be appended directly. Its last
	 * path segment equals GetghariName for the same index. Indices 0, 1 and 8 point to one host
	 * and all others to a second host.
	 */
	public static String GetGhariUrl(int index){
		if (index==0) return "https://qpen-host.example/qpen/everyayah/Parhizgar_48kbps/";
		if (index==1) return "https://qpen-host.example/qpen/everyayah/Motaz_Aghayi/";
		if (index==2) return "https://recitations.example/data/Karim_Mansoori_40kbps/";
		if (index==3) return "https://recitations.example/data/Husary_Muallim_128kbps/";
		if (index==4) return "https://recitations.example/data/muhammad_siddiq_al-minshawi_teacher/";
		if (index==5) return "https://recitations.example/data/yusuf_kalo/";
		if (index==6) return "https://recitations.example/data/taha_al-junaid/";
		if (index==7) return "https://recitations.example/data/al-hasan_buraiyyah/";
		if (index==8) return "https://qpen-host.example/qpen/everyayah/Ghamadi_40kbps/";
		if (index==9) return "https://recitations.example/data/Abdul_Basit_Murattal_64kbps/";
		if (index==10) return "https://recitations.example/data/Abdul_Basit_Murattal_192kbps/";
		if (index==11) return "https://recitations.example/data/Abdul_Basit_Mujawwad_128kbps/";
		if (index==12) return "https://recitations.example/data/Menshawi_16kbps/";
		if (index==13) return "https://recitations.example/data/Minshawy_Murattal_128kbps/";
		if (index==14) return "https://recitations.example/data/Minshawy_Mujawwad_64kbps/";
		if (index==15) return "https://recitations.example/data/Minshawy_Mujawwad_192kbps/";
		if (index==16) return "https://recitations.example/data/Abu_Bakr_Ash-Shaatree_64kbps/";
		if (index==17) return "https://recitations.example/data/Abu_Bakr_Ash-Shaatree_128kbps/";
		if (index==18) return "https://recitations.example/data/Abdullah_Basfar_32kbps/";
		if (index==19) return "https://recitations.example/data/Abdullah_Basfar_64kbps/";
		if (index==20) return "https://recitations.example/data/Abdullah_Basfar_192kbps/";
		if (index==21) return "https://recitations.example/data/Abdurrahmaan_As-Sudais_64kbps/";
		if (index==22) return "https://recitations.example/data/Abdurrahmaan_As-Sudais_192kbps/";
		if (index==23) return "https://recitations.example/data/Ahmed_ibn_Ali_al-Ajamy_64kbps_QuranExplorer.Com/";
		if (index==24) return "https://recitations.example/data/Alafasy_64kbps/";
		if (index==25) return "https://recitations.example/data/Alafasy_128kbps/";
		if (index==26) return "https://recitations.example/data/Hani_Rifai_64kbps/";
		if (index==27) return "https://recitations.example/data/Hani_Rifai_192kbps/";
		if (index==28) return "https://recitations.example/data/Husary_64kbps/";
		if (index==29) return "https://recitations.example/data/Husary_128kbps/";
		if (index==30) return "https://recitations.example/data/Husary_Mujawwad_64kbps/";
		if (index==31) return "https://recitations.example/data/Husary_128kbps_Mujawwad/";
		if (index==32) return "https://recitations.example/data/Ibrahim_Akhdar_32kbps/";
		if (index==33) return "https://recitations.example/data/Maher_AlMuaiqly_64kbps/";
		if (index==34) return "https://recitations.example/data/Mohammad_al_Tablaway_64kbps/";
		if (index==35) return "https://recitations.example/data/Mohammad_al_Tablaway_128kbps/";
		if (index==36) return "https://recitations.example/data/Muhammad_Ayyoub_64kbps/";
		if (index==37) return "https://recitations.example/data/Muhammad_Ayyoub_128kbps/";
		if (index==38) return "https://recitations.example/data/Muhammad_Jibreel_64kbps/";
		if (index==39) return "https://recitations.example/data/Muhammad_Jibreel_128kbps/";
		if (index==40) return "https://recitations.example/data/Saood_ash-Shuraym_64kbps/";
		if (index==41) return "https://recitations.example/data/Saood_ash-Shuraym_128kbps/";
		if (index==42) return "https://recitations.example/data/Salaah_AbdulRahman_Bukhatir_128kbps/";
		if (index==43) return "https://recitations.example/data/Muhsin_Al_Qasim_192kbps/";
		if (index==44) return "https://recitations.example/data/Abdullaah_3awwaad_Al-Juhaynee_128kbps/";
		if (index==45) return "https://recitations.example/data/Salah_Al_Budair_128kbps/";
		if (index==46) return "https://recitations.example/data/Abdullah_Matroud_128kbps/";
		if (index==47) return "https://recitations.example/data/Ahmed_Neana_128kbps/";
		if (index==48) return "https://recitations.example/data/khalefa_al_tunaiji_64kbps/";
		if (index==49) return "https://recitations.example/data/mahmoud_ali_al_banna_32kbps/";
		if (index==50) return "https://recitations.example/data/Ali_Jaber_64kbps/";
	    

		// An unknown index gives an empty string here too, with no exception, which keeps it
		// consistent with GetghariName.
		return "";
	}
	/**
	 * Overwrites all 51 slots on each call and returns the shared array itself, not a copy. A
	 * caller that edits the returned array changes what later callers see until the next call
	 * restores the labels.
	 */
	public static String[] SetGharihaNames(){
		ghariha[0]="[ ایرانی ] پرهیزگار کیفیت 48";
		ghariha[1]="[ ایرانی ] معتز آقایی - تندخوانی";
		ghariha[2]="[ ایرانی ] کریم منصوری کیفیت 40";
		ghariha[3]="[ آموزشی ] الحُصَری کیفیت 128";
		ghariha[4]="منشاوی همراه قاری خردسال";
		ghariha[5]="[قاری خردسال] یوسف کالو (فقط جزء 30)";
		ghariha[6]="[قاری خردسال] طاها الجنید (فقط جزء 30)";
		ghariha[7]="[قاری خردسال] الحسن بورعیّه (فقط جزء 30)";
		ghariha[8]="سعد الغامدی کیفیت 40";
		ghariha[9]="عبدالباسط ترتیل کیفیت 64";
		ghariha[10]="عبدالباسط ترتیل کیفیت 192";
		ghariha[11]="عبدالباسط تجوید کیفیت 128";
		ghariha[12]="منشاوی ترتیل کیفیت 16";
		ghariha[13]="منشاوی ترتیل کیفیت 128";
		ghariha[14]="منشاوی تجوید کیفیت 64";
		ghariha[15]="منشاوی تجوید کیفیت 192";
		ghariha[16]="ابوبکر الشاطری کیفیت 64";
		ghariha[17]="ابوبکر الشاطری کیفیت 128";
		ghariha[18]="عبدالله بصفر کیفیت 32";
		ghariha[19]="عبدالله بصفر کیفیت 64";
		ghariha[20]="عبدالله بصفر کیفیت 192";
		ghariha[21]="عبدالرحمن السدیس کیفیت 64";
		ghariha[22]="عبدالرحمن السدیس کیفیت 192";
		ghariha[23]="احمد بن علی العجمی کیفیت 64";
		ghariha[24]="العفاسی کیفیت 64";
		ghariha[25]="العفاسی کیفیت 128";
		ghariha[26]="هانی الرفاعی کیفیت 64";
		ghariha[27]="هانی الرفاعی کیفیت 192";
		ghariha[28]="الحصری ترتیل کیفیت 64";
		ghariha[29]="الحصری ترتیل کیفیت 128";
		ghariha[30]="الحصری تجوید کیفیت 64";
		ghariha[31]="الحصری تجوید کیفیت 128";
		ghariha[32]="ابراهیم الاخضر کیفیت 32";
		ghariha[33]="ماهر المعیقلی کیفیت 64";
		ghariha[34]="محمد الطبلاوی کیفیت 64";
		ghariha[35]="محمد الطبلاوی کیفیت 128";
		ghariha[36]="محمد ایوب کیفیت 64";
		ghariha[37]="محمد ایوب کیفیت 128";
		ghariha[38]="محمد جبریل کیفیت 64";
		ghariha[39]="محمد جبریل کیفیت 128";
		ghariha[40]="سعود الشریم کیفیت 64";
		ghariha[41]="سعود الشریم کیفیت 128";
		ghariha[42]="صلاح بوخاطر کیفیت 128";
		ghariha[43]="محسن القاسم کیفیت 192";
		ghariha[44]="عبدالله عواد الجهنی 128";
		ghariha[45]="صلاح البدیر کیفیت 128";
		ghariha[46]="عبدالله مطرود کیفیت 128";
		ghariha[47]="احمد نعینع کیفیت 128";
		ghariha[48]="خلیفه الطنیجی کیفیت 64";
		ghariha[49]="محمود علی البنا کیفیت 32";
		ghariha[50]="علی جابر کیفیت 64";
		return ghariha;
	}
	/**
	 * Pads a page number to three digits so it matches the stored file names: 7 gives "007", 45
	 * gives "045" and 604 gives "604". A negative number takes the first branch, so -5 gives
	 * "00-5".
	 */
	private static String Str_Page(int pp){
		String p;
		if(pp<10) p="00"+String.valueOf( pp);
		else if(pp>9 && pp<100) p="0"+String.valueOf( pp);
		else if(pp>99) p=String.valueOf( pp);
		else p="";
		return p;
		}
	/**
	 * Checks pages 1 through 604 and returns how many of their files exist for this reciter, a
	 * value from 0 to 604. Each call makes 604 existence checks, so it costs the same whether or
	 * not anything is downloaded.
	 */
	public static int Downloaded_Files(int GIndex){
		int exists_Files=0;
		for (int i=0;i<604;i++)
			{
			// The page is i+1 because the loop counts from 0. The path has no extension, for
			// example "sdcard/pen_tmp/audio/Alafasy_64kbps/001". Because the path is relative,
			// java.io.File resolves it against the process working directory.
			File f = new File("sdcard/pen_tmp/audio/" + GetghariName(GIndex)+"/"+Str_Page(i+1));
			if(f.exists()) ++exists_Files;}
			String asda=String.valueOf(exists_Files);
			return exists_Files;
	}

	/**
	 * Replaces each ASCII digit with the Arabic-Indic digit at the same position and leaves every
	 * other character unchanged. For example, "Page 12" becomes "Page ١٢". A null argument throws
	 * NullPointerException at the first replace call.
	 */
	public static String EnglishToArabic(String s){
       
		// array of strings to map native digits
		//                0        1        2        3        4        5        6        7        8        9

		String[] arabicDigits = {"٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩"};
		// Both arrays must stay in the same order, because position i of englishDigits is swapped
		// for position i of arabicDigits.
		String[] englishDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		
		// replace all digits with native counterparts
		for (int i = 0; i < englishDigits.length; i++) {
			// Each pass rewrites one digit across the whole string. The new characters are not
			// ASCII digits, so a later pass never re-replaces the output of an earlier one and the
			// loop order does not matter.
			s = s.replace(englishDigits[i], arabicDigits[i]);
		}
		return s;
		
	}

	/**
	 * Refills the whole shared table on every call and then reads one slot. Unlike GetghariName,
	 * an index outside 0–50 throws ArrayIndexOutOfBoundsException instead of returning an empty
	 * string.
	 */
	public static String GetGhariPersianName(int index) {
		SetGharihaNames();
		return ghariha[index] ;
	}
	
	/**
	 * Chooses a picture name for a reciter, and several indices share one picture. For example, 3
	 * and 28–31 all give "husary", while 4 and 12–15 give "menshavi".
	 */
	public static String str_ghari(int ghari){
		// This starts empty, so an index that matches no branch returns just ".jpg".
		String img_src = "";
		if (ghari == 0)img_src="parhizgar";
		else if (ghari == 1)img_src="aghayi";
		else if (ghari == 2)img_src="mansoori";
		else if (ghari == 3 || ghari == 28 || ghari == 29 || ghari == 30 || ghari == 31 )img_src="husary";
		else if (ghari == 4)img_src="menshavi";
		else if (ghari == 5)img_src="yusufkalou";
		else if (ghari == 6)img_src="junaid";
		else if (ghari == 7)img_src="buraiyyah";
		else if (ghari == 8)img_src="ghamedi";
		else if (ghari == 9 || ghari == 10 || ghari == 11)img_src="abdulbasit";
		else if (ghari == 12 || ghari == 13 || ghari == 14 || ghari == 15)img_src="menshavi";
		else if (ghari == 16 || ghari == 17)img_src="shatri";
		else if (ghari == 18 || ghari == 19 || ghari == 20)img_src="basfar";
		else if (ghari == 21 || ghari == 22)img_src="sudais";
		else if (ghari == 23)img_src="ajami";
		else if (ghari == 24 || ghari == 25)img_src="afasi";
		else if (ghari == 26 || ghari == 27)img_src="rifai";
		else if (ghari == 32)img_src="ebrahim";
		else if (ghari == 33)img_src="maher";
		else if (ghari == 34 || ghari == 35)img_src="tablaway";
		else if (ghari == 36 || ghari == 37)img_src="ayyoub";
		else if (ghari == 38 || ghari == 39)img_src="jibreel";
		else if (ghari == 40 || ghari == 41)img_src="shuram";
		else if (ghari == 42)img_src="salaah";
		else if (ghari == 43)img_src="qasim";
		else if (ghari == 44)img_src="gatami";
		else if (ghari == 45)img_src="budair";
		else if (ghari == 46)img_src="matrood";
		else if (ghari == 47)img_src="neana";
		else if (ghari == 48)img_src="tunaiji";
		else if (ghari == 49)img_src="banna";
		else if (ghari == 50)img_src="alijaber";
		// Adds the extension to the chosen name, so index 24 or 25 returns "afasi.jpg".
		return img_src+".jpg";
	}
	
}
