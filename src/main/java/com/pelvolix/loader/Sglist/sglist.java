/*
 * Builds and parses a binary song-list file, SgList.dat, in MainActivity.DBFilePath. getsongdata
 * fills the shared static songList from the songlist table of Msong.db for the picked idx values.
 * getsongdatalist appends the entries held in getsongList. createsglist then writes five sections
 * through five writers that must run in the order shown, because the header writer creates the
 * file and the others append. readsglist parses a file buffer back into getsongList, and copylist
 * moves songList into getsongList, so the static arrays and the counters addsongnum, getsgsongnum
 * and SongContextSize link every step.
 */
package com.pelvolix.loader.Sglist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.Util.CimovCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * All working state is static, so every caller shares one song list and one file layout at a time.
 */
public class sglist {   
	
	
	/**
	 * Capacity of both song arrays and of the sort buffers; readsglist also caps the count it
	 * reads to this value.
	 */
	static final int MAXSIZE=5001; 
	/**
	 * Running byte size of the record section. Each song adds its title and singer byte counts
	 * plus 8: the 3-byte number, the country byte and four tabs. WriteListHeader and
	 * WriteListContext both rely on it, so it must match songList[0..addsongnum).
	 */
	private static int SongContextSize;
	/**
	 * One cursor is shared by all queries in getsongdata, and each query closes the previous
	 * cursor first.
	 */
	private static Cursor tDbCursor;
	private CimovCommon.ListHeader SListHeader;
	private List<Map<String, Object>> list;
	int getsongnum=0;
	/**
	 * Number of valid entries at the front of songList; every writer uses it as the song count.
	 */
	public static int addsongnum=0;
	/**
	 * Number of valid entries at the front of getsongList; readsglist and copylist set it, and
	 * getsongdatalist consumes it.
	 */
	public static int getsgsongnum=0;
	/**
	 * An entry's index in this array is the songLocate that the number index and the sort tables
	 * store.
	 */
	public static SongItem[] songList = new SongItem[MAXSIZE];
	/**
	 * Holding area for songs parsed from a file or moved aside by copylist, waiting to be appended
	 * by getsongdatalist.
	 */
	public static SongItem[] getsongList = new SongItem[MAXSIZE];
	private static String DBstring = "";
	/**
	 * Opened on the first call to getsongdata and kept open for later calls.
	 */
	private static SQLiteDatabase tSongDb1 = null;
	 /**
	  * Both arrays are static, so each construction replaces every entry of both with a fresh
	  * SongItem.
	  */
	 public sglist()
    {
		int i;
		 for(i=0;i<MAXSIZE;i++)
		 	songList[i]=new SongItem();
		 for(i=0;i<MAXSIZE;i++)
		 	getsongList[i]=new SongItem();
		 
    	
    }
	
	/**
	 * Writes SgList.dat as a 20-byte header, 3-byte record offsets, the song records, the number
	 * index and the per-country sort data. The song count is passed on as a short, and the header
	 * stores only its low 16 bits.
	 */
	public static void createsglist() throws IOException
	{
		
		Log.i("sglog","createsglist ");
		
		// Appends the getsongList entries after the first addsongnum entries. getsongdata must run
		// first, because this step adds onto the addsongnum and SongContextSize that it
		// sets.
		getsongdatalist();
		// WriteListHeader creates the file anew, and the four writers after it open it in append
		// mode, so this call order fixes the section order that the header offsets describe.
		WriteListHeader((short)addsongnum);
		WriteListContextLocate((short)addsongnum);
		WriteListContext((short)addsongnum);
		// The last two writers read addsongnum directly instead of taking the count as a
		// parameter.
		WriteSongNumberSort();
		WriteListSortData();
		Log.i("sglog","createsglist over ");
		
	}
	
	
	 /**
	  * Encodes the initials of up to six words as a base-27 number. A..Z count as 1..26 and 0
	  * means no letter. The first initial is weighted 27^5 (14348907), and each later initial is
	  * weighted a factor of 27 less. For "Hello World", H=8 and W=23 give 8*14348907 + 23*531441 =
	  * 127014399. Because the first initial has the largest weight, sorting the codes sorts by
	  * initials, and code / 27^5 is the first initial, which GetSortStart buckets on.
	  */
	 public static int getsongsort(String inputstring)
    {
		byte ti,tTempRet;
        int tTempChar,pInputCode;
        int tTempMask;
        byte maxInitials = 6;
        // 1 while waiting for the first letter of a word; 0 while inside a word.
        int tTempSeekFlag = 1;
        tTempRet = 0;
        tTempMask = 14348907;
        pInputCode = 0;
     
       
        for (ti = 0; ti < inputstring.length(); ti++)
        {
        	tTempChar = inputstring.charAt(ti);
            // A NUL or a tab ends the text; tab is also the field separator of the file.
            if ((tTempChar == 0) || (tTempChar == 9)) break;
     
            if (tTempSeekFlag==1)
            {
                // Lower-case letters are folded to upper case, so case does not change the code.
                if ((tTempChar <= 'z') && (tTempChar >= 'a')) tTempChar = (char)(tTempChar + 'A' - 'a');
                // Digits and other non-letters before a word's first letter are skipped, so "2
                // Fast" takes its initial from F.
                if ((tTempChar <= 'Z') && (tTempChar >= 'A'))
                {
                    pInputCode += (tTempChar - 'A' + 1) * tTempMask;     
                    tTempRet++;
                    tTempMask /= 27;
                    tTempSeekFlag = 0;
                }
            }
            else
            {
            	// Characters at or above 128 neither end a word nor start one.
            	if (tTempChar >= 128) continue;
                // Letters and digits continue the current word. Any other character, such as a
                // space or a hyphen, makes the next letter a new initial, so "Hello-World" gives H
                // and W.
                if (((tTempChar <= 'z') && (tTempChar >= 'a')) || ((tTempChar <= 'Z') && (tTempChar >= 'A')) || ((tTempChar >= '0') && (tTempChar <= '9'))  ) { }				
                else tTempSeekFlag = 1;
            }
            // Six initials use every weight from 27^5 down to 1, and the largest possible code,
            // 27^6-1 = 387420488, still fits in an int.
            if (tTempRet >= maxInitials) break;
        }
        return pInputCode;
    }
	
	
	
	/**
	 * Copies getsgsongnum entries from getsongList into songList from index addsongnum on, and
	 * keeps SongContextSize as the running size of the context section.
	 */
	static void getsongdatalist()
	{
		
		int j;
		byte country;
		int songnumber;
		String songname;
		String singername;
		int location;
		 
		// The source index j starts at 0, while the target is shifted by addsongnum, so songList
		// must have room for addsongnum + getsgsongnum entries.
		for(j=0;j<getsgsongnum;j++)
        {
            songnumber = getsongList[j].getSongNumber();
            // 读取分类
            if (getsongList[j].getCountry() > 27)
                country = 0;
            else
            	country = getsongList[j].getCountry();
            //
            // 读取歌名
            songname = getsongList[j].getTitle();
            // 读取歌星
            singername = getsongList[j].getSongSinger();
            songList[addsongnum + j].setSongNumber(songnumber);
            songList[addsongnum + j].setCountry(country);
            songList[addsongnum + j].SetTitle(songname);
            songList[addsongnum + j].SetSongSinger(singername);
            // These counts are the lengths of getBytes(), at most 127 as read back. WriteListContext
            // writes exactly this many bytes, so the count and the written text must stay in step.
            songList[addsongnum+j].setSongTitleCnt((byte)songname.getBytes().length);
            songList[addsongnum+j].setsongSingerCnt((byte)singername.getBytes().length);
            Log.i("sglogsort", "chek location = " + songname);
            songList[addsongnum+j].setsongMakerCnt((byte)0);
            songList[addsongnum+j].setsongWriter("");
            songList[addsongnum+j].setsongMaker("");
            songList[addsongnum+j].setsongWriterCnt((byte)0);
            
            // 读取拼音排序
            location = getsongsort(songname);
            // Initials codes for title and singer feed the key/locate pairs that WriteListSortData
            // builds per country.
            songList[addsongnum + j].setsongTitleSort(location);
           
            location = getsongsort(singername);
            songList[addsongnum + j].setsongSingerSort(location);
            // songLocate is the entry's final position in songList, which the number index and the
            // sort tables point back to.
            songList[addsongnum + j].setsongLocate((short)(addsongnum + j));
            
           // The per-song size is the title bytes, plus 4 for the number and country, plus the
           // singer bytes, plus one tab after each of the four text fields. For a 5-byte title and
           // a 4-byte singer this adds 17.
           SongContextSize += songList[addsongnum + j].getSongTitleCnt() + 4 + 1 + songList[addsongnum + j].getsongSingerCnt() + 1 + 1 + 1;
            
        }
        // The appended songs now count as part of the list that createsglist writes.
        addsongnum += getsgsongnum; // 加上新增的歌曲数量        
	}
	
	/**
	 * Rebuilds songList from the picked songs in list, where each "value" is an idx in the
	 * songlist table. It resets SongContextSize. With an empty list, addsongnum and
	 * SongContextSize keep their old values.
	 */
	public static void getsongdata(List<Map<String, Object>> list)
	{
		
		// Every entry is cleared, so songs left from an earlier call cannot show through past the
		// new count.
		for(int j=0;j<MAXSIZE;j++)
		 	songList[j] =new SongItem();
		 
		   // The path is read only on the call that first opens the database.
		   String datapath= MainActivity.DBFilePath+"/Msong.db";
	       if(tSongDb1 == null)  //新歌库打开
	    	   tSongDb1 = SQLiteDatabase.openDatabase(datapath, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);//打开本地数据库文件
		 
		 if(list.size() > 0) // 有已点歌曲，将已点歌曲的信息放入 songList 中
	      {
	      	// The picked songs fill songList from index 0, in list order.
	      	addsongnum = list.size();
	          int i;
	          int location;
	          int songnumber;
	          byte country;
	          String songname;
	          String singername;

	          // Reset only inside this branch, so with an empty list the total from the previous
	          // call remains.
	          SongContextSize = 0;

	          for (i = 0; i < list.size(); i++)
	          {
	              	// The map's "value" is concatenated into the SQL as the idx to look up.
	              	DBstring = "select * from songlist where idx="+list.get(i).get("value");
	              	
	                  // Closing the previous cursor before reusing the shared field releases it on
	                  // each pass.
	                  if (tDbCursor != null)
	                      tDbCursor.close();

	                  tDbCursor = tSongDb1.rawQuery(DBstring, null);
	                  // When no row matches, the cursor is closed, and the isClosed checks below
	                  // use that as the no-row flag.
	                  if (!tDbCursor.moveToNext())
	                  {
	                      tDbCursor.close();
	                  }
	                  // 读取歌曲编号
	                  songnumber= (Integer) list.get(i).get("value");
	                  // 读取分类 (an idx not in the table keeps its number, with no title or singer)
	                  country = tDbCursor.isClosed() ? 0 : (byte) Integer.parseInt(tDbCursor.getString(tDbCursor.getColumnIndex("lang")));

	                  // 读取歌名
	                  songname=tDbCursor.isClosed() ? "" : tDbCursor.getString(tDbCursor.getColumnIndex("name"));

	                  // 读取歌星
	                  singername= tDbCursor.isClosed() ? "" : tDbCursor.getString( tDbCursor.getColumnIndex("singername"));
	              // A field holds at most 127 bytes (readsglist reads no more); longer names are cut
	              // at a character.
	              while (songname.getBytes().length > 127) songname = songname.substring(0, songname.length() - 1);
	              while (singername.getBytes().length > 127) singername = singername.substring(0, singername.length() - 1);
	            
	              // The stored number is the idx from list, not a column of the row. It is written
	              // as 3 bytes, so only its low 24 bits reach the file.
	              songList[i].setSongNumber(songnumber);
	              songList[i].setCountry(country);
	              songList[i].SetTitle(songname);
	              songList[i].SetSongSinger(singername);
	              // Counts are taken after trimming, so each is at most 127 and fits in the byte.
	              songList[i].setSongTitleCnt((byte)songname.getBytes().length);
	              songList[i].setsongSingerCnt((byte)singername.getBytes().length);
	              songList[i].setsongMakerCnt((byte)0);
	              songList[i].setsongWriter("");
	              songList[i].setsongMaker("");
	              songList[i].setsongWriterCnt((byte)0);
	                
	              // 读取拼音排序
	              location=getsongsort(songname);
	              Log.i("sglogsort", "chek location = " + location);
	              songList[i].setsongTitleSort(location);

	              location=getsongsort(singername);
	              Log.i("sglogsort", "chek location = " + location);
	              songList[i].setsongSingerSort(location);
	              // songLocate equals the index here, so the sort tables can point back into
	              // songList.
	              songList[i].setsongLocate((short)i);
	              // Same per-song size rule as getsongdatalist: title + singer + 8.
	              SongContextSize += songList[i].getSongTitleCnt() + 4 + 1 + songList[i].getsongSingerCnt() + 1 + 1 + 1;
	          	}
	          Log.i("sglog", "chek SongContextSize = " + SongContextSize);
	      	}
				
	}
		
	static public void checksonginfo(List<Map<String, Object>> list)
	{
		int i;
		for(i=0;i<list.size();i++)
			{
			}
				
		
	}
	 
	 /**
	  * Creates or truncates SgList.dat and writes the 20-byte header. It holds 0xEC, a checksum
	  * byte, a 16-bit big-endian count, and then four 32-bit big-endian offsets: the header size
	  * (start of the offset table), and the starts of the records, the number index and the sort
	  * data. The offsets come from tInputCnt and SongContextSize, so both must describe exactly
	  * what the later writers emit.
	  */
	 public static void WriteListHeader( short tInputCnt) throws IOException
	   {
		 	int SongNumberStart;
	        int SongContextStart;
	        int SongSortStart;
	        int pTempIntData = 0;
	        int ListHeadSize = 20;
	        byte i;
	        byte CheckSum = 0;
	        String  FilePath;
	        FilePath = MainActivity.DBFilePath.concat("/SgList.dat");
	        byte[] pTempArray = new byte[ListHeadSize];
	        Log.i("sglog","WriteListHeader "+FilePath);
	        File file = new File(FilePath);
	        OutputStream os = new FileOutputStream(file);
	        try {

	        pTempArray[0] = (byte)0xEC;
	        pTempArray[1] = CheckSum;
	        pTempArray[2] = (byte)((tInputCnt & 0xff00) >> 8);
	        pTempArray[3] = (byte)(tInputCnt & 0xff);

	        pTempArray[4] = (byte)((ListHeadSize >> 24) & 0xff);
	        pTempArray[5] = (byte)((ListHeadSize >> 16) & 0xff);
	        pTempArray[6] = (byte)((ListHeadSize >> 8) & 0xff);
	        pTempArray[7] = (byte)(ListHeadSize & 0xff);

	        // The offset table takes 3 bytes per song and is rounded to the next multiple of 4,
	        // adding a full 4 when already aligned. For 4 songs, (12+20)/4+1 = 9, so 36; for 3
	        // songs, 29/4+1 = 8, so 32. WriteListContextLocate pads with 4 - (3n % 4) bytes to
	        // land on the same offset.
	        pTempIntData = ((tInputCnt*3 +ListHeadSize)/4+1)*4;
	        SongContextStart = pTempIntData;

	        // SongContextSize must already hold the total context size from
	        // getsongdata/getsongdatalist.
	        pTempIntData = ((pTempIntData +SongContextSize)/4 + 1)*4;
	        // The records are rounded the same way; WriteListContext pads with 4 - SongContextSize
	        // % 4 zero bytes, 1 to 4, to match.
	        SongNumberStart = pTempIntData;
	       
	        // The number index takes 5 bytes per song, again rounded up by 1 to 4 bytes;
	        // WriteSongNumberSort pads to match.
	        pTempIntData = ((pTempIntData + tInputCnt * 5) / 4 + 1) * 4;
	        SongSortStart  = pTempIntData;
	       
	        pTempArray[8] = (byte)(SongContextStart >> 24);
	        pTempArray[9] =  (byte)((SongContextStart >> 16) & 0xff);
	        pTempArray[10] =  (byte)((SongContextStart >> 8) & 0xff);
	        pTempArray[11] =  (byte)(SongContextStart & 0xff);

	        pTempArray[12] =  (byte)(SongNumberStart >> 24);
	        pTempArray[13] =  (byte)((SongNumberStart >> 16) & 0xff);
	        pTempArray[14] =  (byte)((SongNumberStart >> 8) & 0xff);
	        pTempArray[15] =  (byte)(SongNumberStart & 0xff);

	        pTempArray[16] =  (byte)(SongSortStart >> 24);
	        pTempArray[17] =  (byte)((SongSortStart >> 16) & 0xff);
	        pTempArray[18] =  (byte)((SongSortStart >> 8) & 0xff);
	        pTempArray[19] =  (byte)(SongSortStart & 0xff);

	         // 计算校验和
	        for (i = 0; i < ListHeadSize; i++)
	        {
	            // The checksum is the byte sum, wrapping mod 256, of all 20 bytes taken while byte
	            // 1 is still 0; the sum is then stored in byte 1.
	            CheckSum += pTempArray[i];            
	        }            
	        pTempArray[1] = CheckSum;
	        os.write(pTempArray, 0,ListHeadSize);
	        } finally {
	        	os.close();
	        }
	       
	       
	   }
	 
	 /**
	  * Appends one 3-byte big-endian offset for each song, giving the start of its record relative
	  * to the record section. The first offset is 0, and each later one adds the previous record's
	  * size, so after a song with a 5-byte title and a 4-byte singer the next record starts 17
	  * bytes later.
	  */
	 public static void WriteListContextLocate(short tInpuCnt)throws IOException
	 {
		 int  tTmpStart = 0;
		 int i;
		 String  FilePath;
		 byte[] pTempArray = new byte[3];
		 FilePath = MainActivity.DBFilePath.concat("/SgList.dat");
		 File file = new File(FilePath);
       OutputStream os = new FileOutputStream(file,true);
       try {

       for (i = 0; i < tInpuCnt; i++)
       {
           pTempArray[0] = (byte)((tTmpStart & 0xff0000) >> 16);
           pTempArray[1] = (byte)((tTmpStart & 0xff00) >> 8);
           pTempArray[2] = (byte)(tTmpStart & 0xff);
           os.write(pTempArray, 0,3);
           // Uses the same record size as SongContextSize; the two must stay equal.
           tTmpStart += songList[i].getSongTitleCnt() + 1 + 4 + (songList[i].getsongSingerCnt() + 1) + 1 + 1;
           
       }
       pTempArray[0] = 0;
       // Pads 1 to 4 zero bytes so the section ends at the SongContextStart computed by
       // WriteListHeader.
       for (i = 0; i < 4 - (tInpuCnt * 3) % 4; i++)
       {
    	   os.write(pTempArray, 0,1);
           
       }
       } finally {
       	os.close();
       }
		 
	 }
	 
	 /**
	  * Each record is: 3-byte big-endian song number, country byte, title, tab, singer, tab,
	  * writer, tab, maker, tab. readsglist parses this same layout.
	  */
	 public static void WriteListContext( short tInputCnt)throws IOException
	 {
		 int i;
		 String  FilePath;
		 byte[] pTempArray = new byte[3];
		 FilePath = MainActivity.DBFilePath.concat("/SgList.dat");
		 File file = new File(FilePath);
		 Log.i("sglog","WriteListContext ");
      OutputStream os = new FileOutputStream(file,true);
      try {

      // Writes exactly the stored byte count of each text. A count larger than the getBytes()
      // length would make write throw, so counts and texts must stay in step.
      for (i = 0; i < tInputCnt; i++)
      {
          pTempArray[0] = (byte)((songList[i].getSongNumber() & 0xff0000) >> 16);
          pTempArray[1] = (byte)((songList[i].getSongNumber() & 0xff00) >> 8);
          pTempArray[2] = (byte)(songList[i].getSongNumber() & 0xff);
          
          os.write(pTempArray, 0,3);

          pTempArray[0] = songList[i].getCountry();
          os.write(pTempArray, 0,1);

          // Tab (9) follows each of the four text fields; readsglist scans for it to split the
          // fields.
          pTempArray[0] = (byte)9;

          // getBytes() uses the platform default charset, the same one readsglist decodes with.
          os.write(songList[i].getTitle().getBytes(), 0,songList[i].getSongTitleCnt());
          os.write(pTempArray, 0,1);
          
          os.write(songList[i].getSongSinger().getBytes(), 0,songList[i].getsongSingerCnt());
          os.write(pTempArray, 0,1);
          os.write(songList[i].getsongWriter().getBytes(), 0,songList[i].getsongWriterCnt());
          os.write(pTempArray, 0,1);
          os.write(songList[i].getsongMaker().getBytes(), 0,songList[i].getsongMakerCnt());
          os.write(pTempArray, 0,1);
          
         
          
      }
      pTempArray[0] = 0;
      // 4 - SongContextSize % 4 gives 1 to 4 zero bytes, matching the header's rounding of this
      // section.
      for (i = 0; i < 4 - SongContextSize % 4; i++)
      {
   	   os.write(pTempArray, 0,1);
          
      }
      } finally {
      	os.close();
      }
		 
		 
	 }
	 
	 /**
	  * Appends the number index. Every songList position is ordered by song number with an
	  * exchange sort and written as 5 bytes: a 3-byte big-endian song number, then a 2-byte
	  * big-endian songList index. Songs with equal numbers come out in no defined order.
	  */
	 public static void WriteSongNumberSort( )throws IOException
	 {
		 int i,j;
		 char ftTempSwap;
		 String  FilePath;
		 int  songcnt = addsongnum;
		 
         byte[] pTempArray = new byte[5];
      // 排序
         char[] pTempLocate = new char[songcnt];

         FilePath = MainActivity.DBFilePath.concat("/SgList.dat");
				 
         File file = new File(FilePath);
         Log.i("sglog","WriteSongNumberSort ");
       OutputStream os = new FileOutputStream(file,true);
       try {
         //
         for (i = 0; i < songcnt; i++)
         {
             pTempLocate[i] = (char)i;
         }

         for (i = 0; i < songcnt - 1; i++)
         {
             for (j = i + 1; j < songcnt; j++)
             {
                 if (songList[pTempLocate[i]].getSongNumber() > songList[ pTempLocate[j]].getSongNumber())
                 {
                     ftTempSwap = pTempLocate[i];
                     pTempLocate[i] = pTempLocate[j];
                     pTempLocate[j] = ftTempSwap;
                 }
             }
         }

         for (i = 0; i < songcnt; i++)
         {
             pTempArray[0] = (byte)((songList[pTempLocate[i]].getSongNumber() & 0xff0000) >> 16);
             pTempArray[1] = (byte)((songList[pTempLocate[i]].getSongNumber() & 0xff00) >> 8);
             pTempArray[2] = (byte)(songList[pTempLocate[i]].getSongNumber() & 0xff);
             
             pTempArray[3] =  (byte)((pTempLocate[i] & 0xff00) >> 8);
             pTempArray[4]= (byte)(pTempLocate[i] & 0xff);
             os.write(pTempArray, 0,5);
         }

         pTempArray[0] = 0;

         // Writes 1 to 4 zero bytes, matching SongSortStart in the header.
         for (i = 0; i < 4 - (songcnt * 5) % 4; i++)
         {
        	 os.write(pTempArray, 0,1);
             
         } 

		 
        
     } finally {
     	os.close();
     }
	 }
	 
	 
	 /**
	  * Appends the sort section. It opens with 29 four-byte offsets, relative to the section
	  * start. Then each of countries 0..27 that has songs gets a block holding 28 title bucket
	  * starts, 28 singer bucket starts, 11 title-length offsets, the title pairs, the singer pairs
	  * and the locates grouped by title length, padded to 4 bytes. Three 0x55 bytes end the file.
	  */
	 static void WriteListSortData() throws IOException
	 {
		 

		 String FilePath;
        
         class SortByCountry
         {
        	 int[] EveryMemberStart=new int[29]; //表示每类歌曲成员在歌库中的起始位置
         }
         SortByCountry tTempSortByCountry = new SortByCountry ();
         
         class SortData
         {
        	 /**
        	  * TitleSortStart and SingerSortStart hold pair indexes from GetSortStart;
        	  * NumSortStart holds byte offsets within the country block.
        	  */
        	 int[] TitleSortStart = new int[28];
             int[] SingerSortStart= new int[28];
             int[] NumSortStart= new int[28];
         }
         
         SortData tTempSortData = new SortData();
     

         // Songs per country, indexed by the country byte.
         int[] tTempCountryItemCnt = new int[29];
         // These buffers hold a key/locate pair for each song of one country, up to MAXSIZE, and
         // one pair past them, which the start of each country reads.
         int[] pTempSongIntData1= new int[(MAXSIZE + 1) * 2];
         int[] pTempSongIntData2= new int[(MAXSIZE + 1) * 2];
         int[] pTempNumberSortIntData= new int[(MAXSIZE + 1) * 2];

         int  tTempInt4;
         byte dCountryMax = 28;
         byte[] pTempArray = new byte[8];
         // Title byte lengths 0..8 each get a group, and lengths of 9 or more share group 9. Entry
         // 10 stays 0 but is still written, which gives 11 offsets.
         short[] pTempSongTitleNameCnt = new short[11];
         short[] pTempSongTitleNameCntArrayStart = new short[11];

         int tTempNum = 0;


         FilePath= MainActivity.DBFilePath;
         FilePath = FilePath.concat( "/SgList.dat");
   		File file = new File(FilePath);
           OutputStream os = new FileOutputStream(file,true);
           try {
           Log.i("sglog","WriteListSortData ");

         for(int mn=0;mn<(pTempSongIntData1.length);mn++)
         {
        	 pTempSongIntData1[mn] =0;
        	 pTempSongIntData2[mn] =0;
         	
         }
         
         
         // Scratch copies of one country's songs in sorted order; every country reuses them.
         SongItem[] pTempSwapItem = new SongItem[MAXSIZE];
         short i,j,k;
         for(i=0;i<MAXSIZE;i++)
         {
        	 
        	 pTempSwapItem[i] = new SongItem();
             
         }
         int songcnt = addsongnum;
         

         for (i = 0; i < dCountryMax; i++)
         {
             tTempCountryItemCnt[i] = 0;
         }
         
         int sj=0;
         for(sj=0;sj<tTempCountryItemCnt.length;sj++)
         {
        	 tTempCountryItemCnt[sj]=0;
         }

         for (i = 0; i < songcnt; i++)
         {
             // The country byte is used directly as an index, so it must lie in 0..28 here.
             tTempCountryItemCnt[songList[i].getCountry()] += 1;
         }

         // 每类 4 字节起始位置，共 29 类
         tTempInt4 = 4 * 29;

         byte[] tempdata=new byte[4];
         
         // Offsets start after the 116-byte table. Each country gets the running offset and then
         // adds its own block size, so an empty country shares the offset of the next block, and
         // entry 28 ends up as the end of the last block.
         for (i = 0; i < 29; i++)
         {
             tTempSortByCountry.EveryMemberStart[i] = tTempInt4;
             tempdata[0] = (byte)((tTempInt4 & 0xff000000) >> 24);
             tempdata[1] = (byte)((tTempInt4 & 0xff0000) >> 16);
             tempdata[2] = (byte)((tTempInt4 & 0xff00) >> 8);
             tempdata[3] = (byte)(tTempInt4 & 0xff);

             os.write(tempdata,0,4);

             if (tTempCountryItemCnt[i] != 0)
             {
                 // The block size is 6 bytes per title pair, 67 ints of bucket starts, 6 bytes per
                 // singer pair and 2 bytes per length entry, padded to a multiple of 4. For 3
                 // songs: 18+268+18+6=310, padded to 312.
                 tTempNum = tTempCountryItemCnt[i] * 6 + (28 + 28 + 11) * 4 + tTempCountryItemCnt[i] * 6 + tTempCountryItemCnt[i] * 2;

                 if (tTempNum % 4 != 0)
                     tTempNum = 4 - (tTempNum % 4) + tTempNum;
                                  
                 tTempInt4 +=tTempNum;
             }
         }
         
         
         //开始处理每种语言
         for ( i = 0; i < dCountryMax; i++)
         {
        	 // Countries with no songs get no block, matching the size table written above.
        	 if (tTempCountryItemCnt[i] == 0)
                 continue;

             //Sort By Title
             pTempSongIntData2[0] = pTempSongIntData1[tTempCountryItemCnt[i] * 2];
             pTempNumberSortIntData[0] = pTempSongIntData2[tTempCountryItemCnt[i] * 2];
            
             // 将每类歌曲的成员位置信息放入 pTempSongIntData1中
             tTempCountryItemCnt[i] = 0;
             // Collects this country's songList indexes in list order, rebuilding the count as it
             // goes.
             for (j = 0; j < songcnt; j++)
             {
                 if (songList[j].getCountry() == i)
                 {
                     pTempSongIntData1[tTempCountryItemCnt[i]] = j;
                     tTempCountryItemCnt[i] += 1;
                 }
             }
             // 由于数字查找是对记录进行 name 查找所以, 备份按歌曲编号排序的
             if (i == 1)
            	 for(sj=0;sj<pTempSongIntData1.length;sj++)
                 pTempNumberSortIntData[sj] = pTempSongIntData1[sj];

             // 按照 Title 排序
             for ( j = 0; j < tTempCountryItemCnt[i] - 1; j++)
             {
                 
                 for ( k = (short)(j + 1); k < tTempCountryItemCnt[i]; k++)
                 {
                 	// The first pass orders the indexes by title bytes, case-insensitively,
                 	// through MyStrComp.
                 	if ((MyStrComp(songList[pTempSongIntData1[j]].getTitle(), songList[pTempSongIntData1[k]].getTitle()))> 0 )
                     {
                         tTempInt4 = pTempSongIntData1[j];
                         pTempSongIntData1[j] = pTempSongIntData1[k];
                         pTempSongIntData1[k] = tTempInt4;
                         
                     }
                 }
             }

             //
             for ( j = 0; j < tTempCountryItemCnt[i]; j++)
             {
                 SongItemClassCopy(pTempSwapItem[j], songList[pTempSongIntData1[j]]);
             }

             //Sort By Title
             for ( j = 0; j < tTempCountryItemCnt[i] - 1; j++)
             {
            
                 for ( k = (short)(j + 1); k < tTempCountryItemCnt[i]; k++)
                 {
                     // The second pass orders by title initials code. This exchange sort does not
                     // keep the earlier title order among equal codes.
                     if (songList[pTempSongIntData1[j]].getsongTitleSort() > songList[pTempSongIntData1[k]].getsongTitleSort())
                     {
                         tTempInt4 = pTempSongIntData1[j];
                         pTempSongIntData1[j] = pTempSongIntData1[k];
                         pTempSongIntData1[k] = tTempInt4;
                     }
                 }
             }

             //
             for ( j = 0; j < tTempCountryItemCnt[i]; j++)
             {
                 // pTempSwapItem now holds this country's songs in final order; the title pairs,
                 // the singer pairs and the length groups below all read from it.
                 SongItemClassCopy(pTempSwapItem[j], songList[pTempSongIntData1[j]]);
             }
             Arrays.fill(tTempSortData.NumSortStart,0);
             Arrays.fill(tTempSortData.SingerSortStart,0);
             Arrays.fill(tTempSortData.TitleSortStart,0);
             
             // Title
             tTempInt4 = (28 + 28 + 11) * 4;
                         
             // Fills pTempSongIntData1 with (title code, songLocate) pairs sorted by code,
             // overwriting the indexes collected above. It also fills TitleSortStart with 28 pair
             // indexes: the start of each first-initial bucket 0..26, plus the pair count.
             GetSortStart(pTempSongIntData1, (byte)0, tTempCountryItemCnt[i], pTempSwapItem,tTempSortData.TitleSortStart);
             // tTempInt4 now tracks byte offsets inside the block: 268 bytes of start tables, then
             // 6 bytes per title pair.
             tTempInt4 += tTempCountryItemCnt[i] * 2 * 3;

             // Singer
             GetSortStart(pTempSongIntData2, (byte)1, tTempCountryItemCnt[i], pTempSwapItem,tTempSortData.SingerSortStart);
             // The singer pairs are built from the same ordered copies and then sorted by singer
             // code, adding another 6 bytes per song.
             tTempInt4 += tTempCountryItemCnt[i] * 2 * 3;


             // 排序，写入
             for ( j = 0; j < 11; j++)
             {
                 pTempSongTitleNameCnt[j] = 0;
             }

           
             // Country 1 counts title lengths over the indexes copied before sorting, and other
             // countries count over the sorted copies. Both cover the same songs, so the group
             // counts agree.
             if (i == 1)
             {
               
                 for ( j = 0; j < tTempCountryItemCnt[i]; j++)
                 {
                     if (songList[pTempNumberSortIntData[j]].getSongTitleCnt() >= 9)
                     {
                         pTempSongTitleNameCnt[9]++;
                     }
                     else
                     {
                         pTempSongTitleNameCnt[songList[pTempNumberSortIntData[j]].getSongTitleCnt()]++;
                     }
                 }
             }
             else
             {
                 for ( j = 0; j < tTempCountryItemCnt[i]; j++)
                 {
                     if (pTempSwapItem[j].getSongTitleCnt() >= 9)
                     {
                         pTempSongTitleNameCnt[9]++;
                     }
                     else
                     {
                         pTempSongTitleNameCnt[pTempSwapItem[j].getSongTitleCnt()]++;
                     }
                 }
             }

             // Number
             for ( j = 0; j < 11; j++)
             {
                 // Each length group's byte offset follows the pairs, at 2 bytes per locate. For 3
                 // songs with title lengths 4, 4 and 12, groups 0..4 start at 304, groups 5..9 at
                 // 308, and group 10 at 310, where tTempInt4 ends.
                 tTempSortData.NumSortStart[j] = tTempInt4;
                 tTempInt4 += pTempSongTitleNameCnt[j] * 2;
             }

             // 写入数据
             for (sj = 0; sj < 28; sj++)
             {
                 // Each start value is written as 4 bytes big-endian, as are the singer and length
                 // tables below.
                 tempdata[0] = (byte)((tTempSortData.TitleSortStart[sj] & 0xff000000) >> 24);
                 tempdata[1] = (byte)((tTempSortData.TitleSortStart[sj] & 0xff0000) >> 16);
                 tempdata[2] = (byte)((tTempSortData.TitleSortStart[sj] & 0xff00) >> 8);
                 tempdata[3] = (byte)(tTempSortData.TitleSortStart[sj] & 0xff);
                 os.write(tempdata,0,4);
                
             }

             //
             for ( sj = 0; sj < 28; sj++)
             {
                 tempdata[0] = (byte)((tTempSortData.SingerSortStart[sj] & 0xff000000) >> 24);
                 tempdata[1] = (byte)((tTempSortData.SingerSortStart[sj] & 0xff0000) >> 16);
                 tempdata[2] = (byte)((tTempSortData.SingerSortStart[sj] & 0xff00) >> 8);
                 tempdata[3] = (byte)(tTempSortData.SingerSortStart[sj] & 0xff);
                 os.write (tempdata,0,4);
             }

             
             for (sj = 0; sj < 11; sj++)
             {
                 tempdata[0] = (byte)((tTempSortData.NumSortStart[sj] & 0xff000000) >> 24);
                 tempdata[1] = (byte)((tTempSortData.NumSortStart[sj] & 0xff0000) >> 16);
                 tempdata[2] = (byte)((tTempSortData.NumSortStart[sj] & 0xff00) >> 8);
                 tempdata[3] = (byte)(tTempSortData.NumSortStart[sj] & 0xff);
                 os.write (tempdata,0,4);
             }

             //
             for ( j = 0; j < tTempCountryItemCnt[i]; j++)
             {
                 // Each pair is a 4-byte big-endian initials code followed by the low 16 bits of
                 // songLocate, big-endian.
                 pTempArray[0] = (byte)((pTempSongIntData1[j * 2] & 0xff000000) >> 24);
                 pTempArray[1] = (byte)((pTempSongIntData1[j * 2] & 0xff0000) >> 16);
                 pTempArray[2] = (byte)((pTempSongIntData1[j * 2] & 0xff00) >> 8);
                 pTempArray[3] = (byte)(pTempSongIntData1[j * 2] & 0xff);

                 pTempArray[4] = (byte)((pTempSongIntData1[j * 2 + 1] & 0xff00) >> 8);
                 pTempArray[5] = (byte)(pTempSongIntData1[j * 2 + 1] & 0xff);

                 os.write(pTempArray,0,6);
                 
             }

             for ( j = 0; j < tTempCountryItemCnt[i]; j++)
             {
                 pTempArray[0] = (byte)((pTempSongIntData2[j * 2] & 0xff000000) >> 24);
                 pTempArray[1] = (byte)((pTempSongIntData2[j * 2] & 0xff0000) >> 16);
                 pTempArray[2] = (byte)((pTempSongIntData2[j * 2] & 0xff00) >> 8);
                 pTempArray[3] = (byte)(pTempSongIntData2[j * 2] & 0xff);

                 pTempArray[4] = (byte)((pTempSongIntData2[j * 2 + 1] & 0xff00) >> 8);
                 pTempArray[5] = (byte)(pTempSongIntData2[j * 2 + 1] & 0xff);

                 os.write(pTempArray,0,6);
                 
             }

             //
             pTempSongTitleNameCntArrayStart[0] = 0;
             // Prefix sums turn group counts into start slots within pTempSongIntData1, whose
             // pairs are already written, so the array can be reused.
             for ( j = 0; j < 10; j++)
             {
                 pTempSongTitleNameCntArrayStart[j + 1] = (short)(pTempSongTitleNameCntArrayStart[j] + pTempSongTitleNameCnt[j]);
             }

             //
             for ( j = 0; j < 11; j++)
             {
                 pTempSongTitleNameCnt[j] = 0;
             }

           //由于数组下标为记录下标所以将记录下标存入
             if (i == 1)
             {
                 
                 // Country 1 places its locates in pre-sort list order, and other countries in the
                 // sorted order of pTempSwapItem. Within a group, each keeps that order.
                 for ( j = 0; j < tTempCountryItemCnt[i]; j++)
                 {
                     if (songList[pTempNumberSortIntData[j]].getSongTitleCnt() >= 9)
                     {
                         pTempSongIntData1[pTempSongTitleNameCntArrayStart[9] + pTempSongTitleNameCnt[9]] = songList[pTempNumberSortIntData[j]].getsongLocate();
                         pTempSongTitleNameCnt[9]++;
                     }
                     else
                     {
                         pTempSongIntData1[pTempSongTitleNameCntArrayStart[songList[pTempNumberSortIntData[j]].getSongTitleCnt()] + pTempSongTitleNameCnt[songList[pTempNumberSortIntData[j]].getSongTitleCnt()]] = songList[pTempNumberSortIntData[j]].getsongLocate();
                         pTempSongTitleNameCnt[songList[pTempNumberSortIntData[j]].getSongTitleCnt()]++;
                     }
                 }
             }
             else
             {
                
                 for ( j = 0; j < tTempCountryItemCnt[i]; j++)
                 {
                     if (pTempSwapItem[j].getSongTitleCnt() >= 9)
                     {
                         pTempSongIntData1[pTempSongTitleNameCntArrayStart[9] + pTempSongTitleNameCnt[9]] = pTempSwapItem[j].getsongLocate();
                         pTempSongTitleNameCnt[9]++;
                     }
                     else
                     {
                         pTempSongIntData1[pTempSongTitleNameCntArrayStart[pTempSwapItem[j].getSongTitleCnt()] + pTempSongTitleNameCnt[pTempSwapItem[j].getSongTitleCnt()]] = pTempSwapItem[j].getsongLocate();
                         pTempSongTitleNameCnt[pTempSwapItem[j].getSongTitleCnt()]++;
                     }
                 }
             }

             // 改变成大尾数格式，然后写
             for ( j = 0; j < 11; j++)
             {
                 if (pTempSongTitleNameCnt[j] != 0)
                 {
                     tTempNum = 0;

                     for ( tTempNum = 0; tTempNum < pTempSongTitleNameCnt[j]; tTempNum++)
                     {
                         short tTempShort ;
                         
                         tTempShort = (short)pTempSongIntData1[pTempSongTitleNameCntArrayStart[j] + tTempNum];
                         // The value is byte-swapped, and the write below sends its high byte
                         // first, so each locate lands on disk low byte first. For example, 258
                         // (0x0102) is written as bytes 0x02, 0x01.
                         tTempShort = (short)((0xff00 & tTempShort) / 256 + (tTempShort & 0xff) * 256);

                         pTempSongIntData1[pTempSongTitleNameCntArrayStart[j] + tTempNum] = tTempShort;

                     }

                     for ( sj = 0; sj < pTempSongTitleNameCnt[j]; sj++)
                     {
                         tempdata[0] = (byte)((pTempSongIntData1[pTempSongTitleNameCntArrayStart[j] + sj] & 0xff00) >> 8);                        
                         tempdata[1] = (byte)(pTempSongIntData1[pTempSongTitleNameCntArrayStart[j] + sj] & 0xff);
                         os.write(tempdata,0,2);
                     }
                 }
             }

             //
             if (tTempInt4 % 4 != 0)
             {
                 // Pads the block to the size counted in the offset table; 310 gets 2 bytes to
                 // reach 312.
                 for (short s = 0; s < 4 - tTempInt4 % 4; s++)
                 {
                     pTempArray[0] = 0;
                     os.write(pTempArray,0,1);
                 }
             }

         }

         byte[] tt=new byte[3];
         tt[0]=0x55;
         tt[1]=0x55;
         tt[2]=0x55;
         
         // Written once, after all country blocks.
         os.write(tt,0,3);
         } finally {
         	os.close();
         }
	 }
	 
	  /**
	   * Compares the default-charset bytes of two strings, folding ASCII a..z to upper case, and
	   * returns 1, -1 or 0. Bytes are signed, so bytes of 0x80 and up sort before ASCII. Past its
	   * end a string reads as -1, so a prefix sorts first: "AB" against "abc" matches for two
	   * bytes, then -1 < 'C' gives -1.
	   */
	  public static int MyStrComp( String pInputSrc, String pInputDest)
	  {
		  byte tTempSrc, tTempDest;
		  int i;
		  Log.i("sglog","MyStrComp "+pInputSrc+"  dd="+pInputDest);
		  byte[] srcBytes = pInputSrc.getBytes();
		  byte[] destBytes = pInputDest.getBytes();
		  
		  // 超出字符串长度时按 -1 处理，作为结束标志
		  for (i = 0; ; i++)
		  {
		       tTempSrc = i < srcBytes.length ? srcBytes[i] : (byte)-1;
		
		       if ((tTempSrc >= (byte)'a') && (tTempSrc <= (byte)'z')) tTempSrc = (byte)(tTempSrc + 'A' - 'a'); 	

		       tTempDest = i < destBytes.length ? destBytes[i] : (byte)-1;

		       if ((tTempDest >= (byte)'a') && (tTempDest <= (byte)'z')) tTempDest = (byte)(tTempDest + 'A' - 'a');

		       if (tTempSrc > tTempDest)
		       {
		           return 1;
		       }
		       if (tTempSrc < tTempDest)
		       {
		           return -1;
		       }
		       // 0 is returned only after both byte arrays run out together.
		       if (i >= srcBytes.length && i >= destBytes.length)
		           break;
		   }
		   return 0;
		   }
	   
	 
	  /**
	   * Moves the current songList entries into a freshly cleared getsongList and passes them on
	   * by count. getsgsongnum takes addsongnum, and addsongnum drops to 0, so getsongdatalist can
	   * later append these entries after whatever songList then holds.
	   */
	  public static void copylist()
		 {
			 int i;
			 for(int j=0;j<MAXSIZE;j++)
			 {
				 getsongList[j]=new SongItem();
			 }
			 
			 String  name="";
			 for(i=0;i<addsongnum;i++)
		        {
				 Log.i("sglog","name=="+songList[i].getTitle() );
				 name=songList[i].getTitle();
				 getsongList[i].SetTitle(name);
				 name=songList[i].getSongSinger();
				 getsongList[i].SetSongSinger(name); 
				 getsongList[i].setSongTitleCnt(songList[i].getSongTitleCnt());
				 getsongList[i].setsongTitleSort(songList[i].getsongTitleSort());
				 getsongList[i].setsongMaker(songList[i].getsongMaker());
				 getsongList[i].setsongMakerCnt(songList[i].getsongMakerCnt());
				 getsongList[i].setCountry(songList[i].getCountry());
				 getsongList[i].setSongNumber(songList[i].getSongNumber());
				 getsongList[i].setsongLocate(songList[i].getsongLocate());
				 getsongList[i].setsongSingerCnt(songList[i].getsongSingerCnt());
				 getsongList[i].setsongSingerSort(songList[i].getsongSingerSort());
				 getsongList[i].setsongWriter(songList[i].getsongWriter());
				 getsongList[i].setsongWriterCnt(songList[i].getsongWriterCnt());
		        }
			    getsgsongnum=addsongnum;
			    addsongnum=0;
		        
		 }
	 //
	 public static void SongItemClassCopy( SongItem outputClass, SongItem inputClass)
     {
         // Copies the same thirteen fields that copylist copies, one setter per field.
         outputClass.SetTitle (inputClass.getTitle());
         outputClass.SetSongSinger(inputClass.getSongSinger());        
         outputClass.setSongTitleCnt(inputClass.getSongTitleCnt());
         outputClass.setsongTitleSort(inputClass.getsongTitleSort());
         outputClass.setsongMaker(inputClass.getsongMaker());
         outputClass.setsongMakerCnt(inputClass.getsongMakerCnt());
         outputClass.setCountry(inputClass.getCountry());
         outputClass.setSongNumber(inputClass.getSongNumber());
         outputClass.setsongLocate(inputClass.getsongLocate());
         outputClass.setsongSingerCnt(inputClass.getsongSingerCnt());
         outputClass.setsongSingerSort(inputClass.getsongSingerSort());
         outputClass.setsongWriter(inputClass.getsongWriter());
         outputClass.setsongWriterCnt(inputClass.getsongWriterCnt());
            
         Log.i("sglog","copy songlist 44"+inputClass.getTitle()+"out="+outputClass.getTitle());
     }
	
	 
	 /**
	  * Half-open range [tTempLow, tTempHigh) of pair indexes that KaraokSeekSortRange narrows and
	  * GetSortStart reads.
	  */
	 public static class SortRange {
		 
		 int tTempLow;
	     int tTempHigh;
	     public void settTempLow( int val){tTempLow=val;}
	     public int gettTempLow(){return tTempLow;}
	     public void settTempHigh( int val){tTempHigh=val;}
	     public int gettTempHigh(){return tTempHigh;}
		 
	 }
	 /**
	  * Loads (key, songLocate) pairs from the first tInputCnt songs, using the title code when
	  * tInputFlag is 0 and the singer code otherwise, and sorts them by key. It then writes 28
	  * pair indexes to outputIntData: entry i is where keys with first initial i begin (0 for no
	  * letter, 1..26 for A..Z), and entry 27 is the end.
	  */
	 static void GetSortStart( int[] pInputIntData,byte tInputFlag,int tInputCnt,SongItem[] pinputsonglist,int[] outputIntData)
     {
		 int[] tTempSwap =new int[2];
         
		 SortRange range=new SortRange();

         Log.i("sglogsort", "tInputCnt= " + tInputCnt);

         if (tInputFlag == 0)
         {
             for (int i = 0; i < tInputCnt; i++)
             {
                 // 歌名排序
                 pInputIntData[i * 2] = pinputsonglist[i].getsongTitleSort();                
                 pInputIntData[i * 2 + 1] = pinputsonglist[i].getsongLocate();
                 
                 Log.i("sglogsort", "songname=" + pinputsonglist[i].getTitle());
                 Log.i("sglogsort", "getsongTitleSort=" + pinputsonglist[i].getsongTitleSort());
             }
         }
         else
         {
             for (int i = 0; i < tInputCnt; i++)
             {
                 // 歌星排序
                 pInputIntData[i * 2] = pinputsonglist[i].getsongSingerSort();                
                 pInputIntData[i * 2 + 1] = pinputsonglist[i].getsongLocate();
                 Log.i("sglog", "songsinger=" + pinputsonglist[i].getSongSinger());
                 
             }
         }

         // Exchange sort of whole pairs, so each locate stays with its key.
         for (int i=0; i < tInputCnt - 1; i++)
         {
             for (int j = i+1; j < tInputCnt; j++)
             {
                 if (pInputIntData[i * 2] > pInputIntData[j * 2])
                 {
                    
                     tTempSwap[0] = pInputIntData[i * 2];
                     tTempSwap[1] = pInputIntData[i * 2 + 1];

                     pInputIntData[i * 2] = pInputIntData[j * 2];
                     pInputIntData[i * 2 + 1] = pInputIntData[j * 2 + 1];

                     pInputIntData[j * 2] = tTempSwap[0];
                     pInputIntData[j * 2 + 1] = tTempSwap[1];
                     
                     
                 }
             }
         }

         int tTempMin,tTempMax;
         range.settTempLow(0);
         int i;
         // Bucket i covers codes [i*27^5, (i+1)*27^5), and the buckets are visited in key order,
         // so each begins where the previous one ended. For keys with initials A, A, C: bucket 0
         // is empty at 0, bucket 1 covers 0..2, bucket 2 is empty at 2, bucket 3 covers 2..3, and
         // once low reaches 3 the rest are filled with 3.
         for ( i = 0; i < 27; i++)
         {
             //
             range.settTempHigh(tInputCnt);
             tTempMin = i * 27 * 27 * 27 * 27 * 27;
             tTempMax = (i + 1) * 27 * 27 * 27 * 27 * 27;
                  
             Log.i("sglogsort", "range.gettTempLow()=" + range.tTempLow + " range.gettTempHigh()=" + range.tTempHigh);
             if (range.tTempLow != range.tTempHigh)
                 KaraokSeekSortRange(pInputIntData, tTempMin, tTempMax,range);
             else
             {
            	 // 如果已经相等，就不用查找
                 for (; i < 27; i++)
                 {
                     // Once every pair is placed, the remaining buckets are empty and all start at
                     // the count.
                     outputIntData[i] = range.gettTempLow();
                 }

                 break;
             }

             outputIntData[i] = range.gettTempLow();
             
             range.settTempLow(range.gettTempHigh());
             Log.i("sglogsort", "range.gettTempLow()=" + range.gettTempLow() + " i=" + i+" h="+range.gettTempHigh());
             
         }

         Log.i("sglogsort", "range.gettTempLow() over =" + range.gettTempLow()+ "i="+i+" h="+range.gettTempHigh());
         // Entry 27 ends the last bucket; it equals tInputCnt because every getsongsort code is
         // below 27*27^5.
         outputIntData[i] = range.gettTempLow();
         
         

     }

     /**
      * Narrows range to the pairs whose keys lie in [tInputMin, tInputMax), assuming the keys from
      * range's low end are sorted ascending. tTempLow moves to the first key at or above tInputMin
      * and tTempHigh to the first key at or above tInputMax. An empty result is signalled by
      * setting tTempHigh equal to the old tTempLow.
      */
     public static void  KaraokSeekSortRange( int[] pInputPt,int tInputMin, int tInputMax,SortRange range)
     {
         int tTempNum, tTempNum2, tTempLow, tTempHigh, tTempLocate = 0;
         Log.i("sglogsort", "range.KaraokSeekSortRange()=" + range.gettTempLow()+ "i="+range.gettTempHigh());
         // A single pair is kept or dropped by testing its key.
         if (range.gettTempLow()+ 1 == range.gettTempHigh())
         {
             tTempNum = pInputPt[range.gettTempLow()* 2];
             if (tTempNum < tInputMin)
                 range.settTempHigh(range.gettTempLow());
             else if (tTempNum >= tInputMax)
                 range.settTempHigh(range.gettTempLow());
         }
         else
         {
             tTempLow = range.gettTempLow();
             tTempHigh = range.gettTempHigh()- 1;

             tTempNum = pInputPt[tTempLow * 2];
             Log.i("sglogsort", "tTempNum()=" + tTempNum +"tInputMax="+tInputMax);
             // The smallest key already lies above the range, so nothing falls in it.
             if (tTempNum > tInputMax)
            	// 最小数字比最大范围大，就不处理
                 range.settTempHigh(range.gettTempLow());
             else
             {
                 tTempNum = pInputPt[tTempHigh * 2];
                 Log.i("sglogsort", "tTempNum()=" + tTempNum +"tInputMin="+tInputMin);
                 // If the largest key lies below tInputMin the range is empty; otherwise a binary
                 // search follows.
                 if (tTempNum >= tInputMin)
                 {
                     // Bisects while the gap is at least 2, keeping tTempHigh on a key at or above
                     // tInputMin; the loop ends with tTempLow and tTempHigh adjacent or equal.
                     while (tTempHigh >= tTempLow + 2)
                     {
                         tTempLocate = (tTempLow + tTempHigh) / 2;

                         if (pInputPt[tTempLocate * 2] >= tInputMin)
                             tTempHigh = tTempLocate;
                         else
                             tTempLow = tTempLocate;
                     }

                     tTempNum = pInputPt[tTempLow * 2];
                     tTempNum2 = pInputPt[tTempHigh * 2];
                     Log.i("sglogsort", "gettTempLow=" + range.gettTempLow()+"tTempLocate="+tTempLocate+" h="+range.gettTempHigh());
                     Log.i("sglogsort", "tTempNum=" + tTempNum+"tInputMax="+tInputMax);
                     if (tTempNum >= tInputMax)
                     {
                         range.settTempHigh(range.gettTempLow());
                     }
                     else if (tTempNum2 < tInputMin)
                     {
                         range.settTempHigh(range.gettTempLow());
                     }
                     else
                     {
                         // The first key in range is at tTempLow if it already reaches tInputMin,
                         // else at tTempHigh.
                         if (tTempNum >= tInputMin)
                         {
                             range.settTempLow(tTempLow);
                         }
                         else
                         {
                             range.settTempLow( tTempHigh);
                         }

                         Log.i("sglogsort", "gettTempLow00=" + range.gettTempLow()+"tTempLocate="+tTempLocate+" h="+range.gettTempHigh());
                         // A linear scan finds the end, the first pair at or above tInputMax,
                         // bounded by the old high end.
                         tTempLocate = range.gettTempLow();
                         while ((tTempLocate < range.gettTempHigh()) && (pInputPt[tTempLocate * 2] < tInputMax)) tTempLocate += 1;
                         range.settTempHigh(tTempLocate);

                         Log.i("sglogsort", "gettTempLow=" + range.gettTempLow()+"tTempLocate="+tTempLocate+" h="+range.gettTempHigh());
                     }
                 }
                 else
                     range.settTempHigh(range.gettTempLow());
             }
         }
     }
	     
	     
	  
	  /**
	   * True when a tab byte occurs within maxLen bytes from index, clipped at the buffer end.
	   * readsglist checks this before each field, so the copy loop, which stops only at a tab,
	   * stays inside both the buffer and its 128-byte name array.
	   */
	  private static boolean hasField(byte[] buffer, int index, int maxLen)
	  {
		  int end = Math.min(buffer.length, index + maxLen);
		  for (int p = index; p < end; p++)
			  if (buffer[p] == 9) return true;
		  return false;
	  }

	  //read
	  public static void readsglist(byte[] buffer)
	  {
		  // Fewer than 12 bytes cannot hold the count and the record offset, so nothing is loaded.
		  if (buffer == null || buffer.length < 12)
		  {
			  getsgsongnum = 0;
			  return;
		  }
		 
		  int totalCnt=0;
		  // buffer[2] is sign-extended, but the 0xff00 mask below keeps only its 8 bits, so the
		  // count is read as unsigned big-endian.
		  short tempcnt=buffer[2];
		  int[]tempint=new int[4];
		  int j=0;
		  int kk=0;
		  String name="";
		  byte tTempname[]=new byte[128];
		  
		  totalCnt=buffer[3]&0xff;
		  totalCnt |=(tempcnt<<8)&0xff00;
		  Log.i("sglogsort", "totalCnt=" + totalCnt);
		  // Counts above MAXSIZE are capped to fit getsongList.
		  if (totalCnt > MAXSIZE)
			  totalCnt = MAXSIZE;
		 
		  for(int jj=0;jj<MAXSIZE;jj++)
			 	getsongList[jj] =new SongItem();
		 
		  for(int mi=0;mi<4;mi++)
		  {
			  tempint[mi] =buffer[mi+4];
			  }
		  // Bytes 4..7 hold the header size, which is where the context-locate table starts.
		  int SongContextLocateStart = ((tempint[0]&0xff)<<24)|((tempint[1]&0xff)<<16)|((tempint[2]&0xff)<<8)|(tempint[3]&0xff);	
				
				for(int mi=0;mi<4;mi++)
			     {
					  tempint[mi] =buffer[mi+8];
					  }
				
			
					  
					  Log.i("sglogsort", "SongContextLocateStart=" + SongContextLocateStart);
			   // Bytes 8..11 give the record section start; records are read one after another
			   // from there, without using the offset table.
			   int SongContextStart = ((tempint[0]&0xff)<<24)|((tempint[1]&0xff)<<16)|((tempint[2]&0xff)<<8)|(tempint[3]&0xff);
				
				  Log.i("sglogsort", "SongContextStart=" + SongContextStart);
				  
				  int index=SongContextStart;
				  int tempsongNO=0;
				   byte[] songname,singername;
			       int cnt;
			       // Set on the assumption that every record parses; any early stop below lowers
			       // it to the number of complete records.
			       getsgsongnum=totalCnt;
			       
			       for(int ii=0;ii<totalCnt;ii++)
			       {
			    	   // Needs 4 bytes in the buffer: 3 for the number and 1 for the country.
			    	   if (index < 0 || index > buffer.length - 4)
			    	   {
			    		   getsgsongnum = ii;
			    		   break;
			    	   }
			    	   for(j=0;j<3;j++)
							 {
						    	   // Negative bytes are lifted to 0..255 before the big-endian
						    	   // number is assembled.
						    	   tempint[j]=buffer[index];
						    	  
						    	   if(tempint[j]<0)
						    	   {
						    		   tempint[j]=tempint[j]+256;
						    	   }
						       	index++;
							 }
					    	  tempsongNO =((tempint[0]<<16)&0xff0000)|((tempint[1]<<8)&0xff00)|(tempint[2]&0xff);
					    	Log.i("sglogsort", "tempsongNO=" + tempsongNO);
					    	
					    	
					    	
					    	getsongList[ii].setSongNumber(tempsongNO);
					    	getsongList[ii].setCountry(buffer[index]);
					    	index++;
					    	// If no tab follows within 128 bytes, the parse ends. The record is
					    	// then left uncounted, although its number and country are already
					    	// set.
					    	if (!hasField(buffer, index, tTempname.length))
					    	{
					    		getsgsongnum = ii;
					    		break;
					    	}
				
						//name
						for(kk=0;kk<tTempname.length;kk++)
								tTempname[kk]=0;
						   // cnt ends as the number of bytes before the tab; the tab itself is
						   // copied and then cleared.
						   cnt=-1; 
						   do
							{
								cnt++;
								tTempname[cnt] =buffer[index];
								index++;
							} while (tTempname[cnt] !=9);
							
						if(cnt>0)
						{
							tTempname[cnt]=0;							
						}
						else
						{
							getsongList[ii].SetTitle("");
						}
						songname =new byte[cnt];
						for(kk=0;kk<cnt;kk++)
						{
							songname[kk]=tTempname[kk];
						}
						// Decoded with the default charset, the one WriteListContext encoded with;
						// an empty field gives an empty title.
						name=new String(songname);
						
						getsongList[ii].SetTitle(name);
						Log.i("sglogsort", "song name="+name+" tnmae="+getsongList[ii].getTitle());
						if (!hasField(buffer, index, tTempname.length))
						{
							getsgsongnum = ii;
							break;
						}
						//singer
						for(kk=0;kk<tTempname.length;kk++)

							tTempname[kk]=0;
						    cnt=-1; 
						   do
							{
								
								cnt++;
								tTempname[cnt] =buffer[index];
								index++;

							} while (tTempname[cnt] !=9);
						if(cnt>0)
							tTempname[cnt]=0;
						else
							getsongList[ii].SetSongSinger("");
						
							
						singername=new byte[cnt];
						for(kk=0;kk<cnt;kk++)
						{
							singername[kk]=tTempname[kk];
						}
						// The singer field is read the same way; hasField above has already
						// confirmed its tab.
						name=new String(singername);
						Log.i("sglogsort", "singer name="+name);
						
						
						getsongList[ii].SetSongSinger(name);
						if (!hasField(buffer, index, tTempname.length))
						{
							getsgsongnum = ii;
							break;
						}
						
						//maker
						for(kk=0;kk<tTempname.length;kk++)

							tTempname[kk]=0;
						
						    cnt=-1; 
						   do
							{
								
								cnt++;
								tTempname[cnt] =buffer[index];
								index++;

							} while (tTempname[cnt] !=9);
						
						if(cnt>0)
							tTempname[cnt]=0;
						else
							getsongList[ii].setsongMaker("");
						byte[] makername=new byte[cnt];
						for(kk=0;kk<cnt;kk++)
						{
							makername[kk]=tTempname[kk];
						}
						name=new String(makername);
						getsongList[ii].setsongMaker(name);
						if (!hasField(buffer, index, tTempname.length))
						{
							getsgsongnum = ii;
							break;
						}
						
						//writer
						for(kk=0;kk<tTempname.length;kk++)

							tTempname[kk]=0;
						
						    cnt=-1;
						   do
							{
								
								cnt++;
								tTempname[cnt] =buffer[index];
								index++;

							} while (tTempname[cnt] !=9);
						
						if(cnt>0)
							tTempname[cnt]=0;
						else
							getsongList[ii].setsongWriter("");
						byte[] writername=new byte[cnt];
						for(kk=0;kk<cnt;kk++)
						{
							writername[kk]=tTempname[kk];
						}
						name=new String(writername);
						// The last field needs no check after it, because the next record starts
						// with the bounds test on index.
						getsongList[ii].setsongWriter(name);
			       }
			       
			    Log.i("sglogsort", "getsgover");  
		  
	  }
	 

}
