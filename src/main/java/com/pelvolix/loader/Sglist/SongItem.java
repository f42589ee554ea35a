/*
 * Holds one song-list entry as plain state: a song number, a locate value, a country byte, a title
 * number, a count byte for each of the four text fields, two int sort keys and the four strings
 * themselves. setAll fills every field in one call, while the getters and setters read or replace
 * one field each, and no method derives or checks anything. Numeric fields start at zero and the
 * strings at null until they are set.
 */
package com.pelvolix.loader.Sglist;

public class SongItem
{
    private int songNumber = 0;
    /**
     * Boxed Short, while its getter and setter use primitive short. getsongLocate unboxes it, so
     * passing null for NewSongLocate to setAll makes that getter throw a NullPointerException.
     */
    private Short songLocate = 0;
    /**
     * The byte fields are signed and hold -128 to 127; a count of 200 cast to byte is stored and
     * read back as -56.
     */
    private byte country = 0;
    private byte songTitleNum = 0;
    private byte songTitleCnt = 0;
    private byte songSingerCnt = 0;
    private byte songMakerCnt = 0;
    private byte songWriterCnt = 0;

    private int songTitleSort = 0;
    private int songSingerSort = 0;

    /**
     * These four are package-private, so other classes in this package can read or assign them
     * directly without the setters.
     */
    String songTitle;
    String songSinger;
    String songMaker;
    String songWriter;


    /**
     * Sets every field at once; `new SongItem()` leaves every field at its default until this is
     * called.
     */
    public void setAll(
            int NewSongNumber,
            Short NewSongLocate,
            byte NewCountry,
            byte NewTitleNum,
            byte NewTitleCnt,
            byte newSingerCnt,
            byte newMakerCnt,
            byte newWriterCnt,
            int newTitleSort,
            int newSingerSort,
            String NewTitle,
            String newSinger,
            String newMaker,
            String newWriter
    )
    {
        // The order of these assignments does not matter, because no field is computed from
        // another.
        songNumber = NewSongNumber;
        songLocate = NewSongLocate;
        country = NewCountry;
        songTitle = NewTitle;
        songTitleNum = NewTitleNum;
        songMaker = newMaker;
        songMakerCnt  = newMakerCnt;
        songTitleCnt = NewTitleCnt;
        songSinger = newSinger;
        songSingerCnt = newSingerCnt;
        songWriter = newWriter;
        songWriterCnt = newWriterCnt;
        songTitleSort = newTitleSort;
        songSingerSort = newSingerSort;
    }

    /*getting set*/
    public String getTitle() {return songTitle;}
    public void SetTitle(String title){this.songTitle = title;}

    public String getSongSinger() {return songSinger;}
    public void SetSongSinger(String SongSinger){this.songSinger = SongSinger;}

    public String getsongMaker() {return songMaker;}
    public void setsongMaker(String songMaker){this.songMaker = songMaker;}

    public String getsongWriter() {return songWriter;}
    public void setsongWriter(String songWriter){this.songWriter = songWriter;}




    public int getSongNumber() {return songNumber;}
    public void setSongNumber(int songNumber){this.songNumber = songNumber;}

    public short getsongLocate() {return songLocate;}
    public void setsongLocate(short songLocate){this.songLocate = songLocate;}

    public byte getCountry() {return country;}
    public void setCountry(byte country){this.country = country;}

    public byte getSongTitleCnt() {return songTitleCnt;}
    public void setSongTitleCnt(byte songTitleCnt){this.songTitleCnt = songTitleCnt;}

    public byte getsongSingerCnt() {return songSingerCnt;}
    public void setsongSingerCnt(byte songSingerCnt){this.songSingerCnt = songSingerCnt;}

    public byte getsongMakerCnt() {return songMakerCnt;}
    public void setsongMakerCnt(byte songMakerCnt){this.songMakerCnt = songMakerCnt;}

    public byte getsongWriterCnt() {return songWriterCnt;}
    public void setsongWriterCnt(byte songWriterCnt){this.songWriterCnt = songWriterCnt;}

    public int getsongTitleSort() {return songTitleSort;}
    public void setsongTitleSort (int songTitleSort){this.songTitleSort = songTitleSort;}

    public int getsongSingerSort() {return songSingerSort;}
    public void setsongSingerSort (int songSingerSort){this.songSingerSort = songSingerSort;}

}
