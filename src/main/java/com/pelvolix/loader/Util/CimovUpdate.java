/*
 * Receives database files in chunks and swaps them into place on external storage. A database type
 * is an index into the parallel name tables pDbName and pDbTmpName. FileUpdate writes each chunk
 * to the .tmp file, truncating at offset 0 and appending otherwise, so chunks must arrive in
 * order; FileOverrideByNew then copies the finished .tmp over the live .db and deletes the .tmp
 * only after a clean copy. Probe compares a live file's length with an expected size, and the
 * private helpers keep one input and one output stream in fields.
 */
package com.pelvolix.loader.Util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CimovUpdate
{
	String s = "CimovUpdate_Tag : ";
	public static int dDbNumMax = 5;
	public static final int dSongDb = 0;
	public static final int dSingerDb = 1;
	String sd = android.os.Environment.getExternalStorageDirectory().getPath();	// the device's /sdcard
	/**
	 * Indexed by the database type passed to the public methods; 0 and 1 match dSongDb and
	 * dSingerDb, and an index outside 0-4 throws ArrayIndexOutOfBoundsException.
	 */
	String[] pDbName = { sd+"/song.db", sd+"/singer.db", sd+"/usbsong.db", sd+"/yunsong1.db", sd+"/yunsong2.db" };
	String[] pDbTmpName = { sd+"/song.tmp", sd+"/singer.tmp" , sd+"/usbsong.tmp", sd+"/yunsong1.tmp" , sd+"/yunsong2.tmp"};
	File tOutputFile  = null;
	File tInputFile  = null;
	FileInputStream tInFileStream = null;
	FileOutputStream tOutFileStream = null;
	
	Context tContext;
	
	public CimovUpdate(Context tInputContext)
	{
		tContext = tInputContext;
		
		System.out.println( s + "CimovUpdate");
	}
	
	/**
	 * Closes any open input stream, logs a close failure, and clears both input fields either way,
	 * so each open helper can call it first.
	 */
	private void FileInputClose()
	{
		if(tInFileStream != null)
		{
			try
			{
				tInFileStream.close();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}		
		}
		
		tInFileStream = null;
		tInputFile = null;
		
		System.out.println( s + "FileInputClose");
	}
	
	private void FileOutputClose()
	{
		if(tOutFileStream != null)
		{
			try
			{
				tOutFileStream.close();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}		
		}
		
		tOutFileStream = null;
		tOutputFile = null;
		
		System.out.println( s + "FileOutputClose");
	}
	
	/**
	 * A missing file has length 0 under File.length, so it reads as an empty database.
	 */
	private int FileGetLength(String tInputFileName)
	{
		int tTempRet=0;
		FileInputClose();
		
		tInputFile = new File(tInputFileName);
		
		tTempRet = (int)tInputFile.length();
		
		FileInputClose();	
		return tTempRet;
	}
	
	/**
	 * Returns 0 with tInFileStream open, -1 when the file is missing or cannot be opened, -2 when
	 * it is not a regular file, -3 when it is unreadable.
	 */
	private int FileInputOpen(String tInputFileName)
	{
		int tTempRet=0;
		System.out.println( s + "FileInputOpen   tInputFileName " + " " + tInputFileName );
		
		FileInputClose();
		
		tInputFile = new File(tInputFileName);
		
		if(!tInputFile.exists())
		{
			tTempRet=-1;
		}
		else if(!tInputFile.isFile())
		{
			tTempRet=-2;
		}
		else if(!tInputFile.canRead()) 
		{
			tTempRet=-3;
		}
		else
		{		
			try
			{
				tInFileStream = new FileInputStream(tInputFile);
			} 
			catch (FileNotFoundException e)
			{		
				e.printStackTrace();
				tInFileStream = null;
				tInputFile = null;
				tTempRet= -1;
			}			
		}
		return tTempRet;
	}
	
	/**
	 * Returns 0 with tOutFileStream open, -1 when an existing file cannot be written for append,
	 * -2 when creation fails, -3 when the stream cannot be opened. A missing file or append flag 0
	 * truncates; otherwise writes append.
	 */
	private int FileOutputOpen(String tInputFileName,int tInputAppendFlag)
	{
		int tTempRet=0;
		
		System.out.println( s + "FileOutputOpen" + "   " + tInputFileName);
		
		FileOutputClose();
		
		tOutputFile = new File(tInputFileName);
		
		if (!tOutputFile.getParentFile().exists()) 
		{
			tOutputFile.getParentFile().mkdir();	
		} 
			
		int tTempCreateFlag=0;
		
		try 
		{
			if (!tOutputFile.exists())
			{
				tTempCreateFlag=1;
			}
			else if(tInputAppendFlag == 0)
			{
				tTempCreateFlag=2;
			}
			else if(!tOutputFile.canWrite())
			{
				tOutputFile = null;
				return -1;
			}
			
			// createNewFile leaves an existing file as it is; the truncation for case 2 comes from
			// opening the stream with append false.
			if(tTempCreateFlag != 0)
			{
				tOutputFile.createNewFile();
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			tOutputFile = null;
			return -2;
		}
		
		try
		{
			if(tTempCreateFlag != 0)
			{
				tOutFileStream = new FileOutputStream(tOutputFile,false);
			}
			else
			{
				tOutFileStream = new FileOutputStream(tOutputFile,true);
			}
		}
		catch (FileNotFoundException e) 
		{		
			e.printStackTrace();
			tOutFileStream = null;
			tOutputFile = null;
			tTempRet= -3;
		}
		
		return tTempRet;
	}
	
	/**
	 * Returns 0 even when fewer bytes than asked are read, -1 on IOException.
	 */
	private int FileRead(byte[] pInputArray,int tInputReadOffset,int tInputReadCnt)
	{
		int tTempRet=0;
		
		try
		{
			tInFileStream.read(pInputArray,tInputReadOffset,tInputReadCnt);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			tTempRet=-1;
		}
		
		return tTempRet;
	}
	
	/**
	 * Flushes after every write; returns 0, or -1 on IOException.
	 */
	private int FileWrite(byte[] pInputArray,int tInputWriteOffset,int tInputWriteCnt)
	{
		System.out.println( s + "FileWrite");
		
		int tTempRet=0;
		try
		{
			tOutFileStream.write(pInputArray,tInputWriteOffset,tInputWriteCnt);
			tOutFileStream.flush();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			tTempRet=-1;
		}
		
		return tTempRet;
	}
	
	public void FileOverrideByNew(int tInputDbType)
	{
		int tTempRet;
		
		int tTempFlag = 0;
		
		System.out.println( s + "sjdingy FileOverrideByNew " + tInputDbType);
		
		tTempRet=FileInputOpen(pDbTmpName[tInputDbType]);
		if(tTempRet >= 0)
		{
			tTempRet=FileOutputOpen(pDbName[tInputDbType],0);
			if(tTempRet >= 0)
			{
				byte[] pTempBuffer = new byte[1024*1024];
				
				// Set before the copy and cleared on IOException, so the .tmp is deleted only
				// after a full copy.
				tTempFlag = 1;
				
				try 
				{
					while (true)
					{
						// Copies in 1 MiB blocks until read returns -1 at end of file.
						int tTempRead=tInFileStream.read(pTempBuffer);

						if(tTempRead<=0)
						{
							break;
						}

						tOutFileStream.write(pTempBuffer,0,tTempRead);				
					}			
					tOutFileStream.flush();
				} 
				catch (IOException e) 
				{
					tTempFlag = 0;
					e.printStackTrace();
				}
				
				FileOutputClose();	
			}	
			FileInputClose();
				
			// When the .db could not be opened or the copy failed, the .tmp file is kept.
			if(tTempFlag != 0)
			{
				File tTempDelFile = new File(pDbTmpName[tInputDbType]);
				tTempDelFile.delete();			
			}
		}
	}

	/**
	 * Returns 1 when the live file's length differs from the given size, else 0. Example: a
	 * missing file has length 0, so probing it with size 0 returns 0.
	 */
	public int Probe(int tInputDbType,int tInputFileSize)
	{	
		int tTempRet;
		
		System.out.println( s + "Probe");
		
		tTempRet = FileGetLength(pDbName[tInputDbType]);
		System.out.println( "FileSize" + " " + pDbName[tInputDbType] + "," + tInputFileSize + "," + tTempRet );		
		if(tTempRet != tInputFileSize)
		{
			return 1;
		}
		
		return 0;	
	}
	
	/**
	 * The offset only picks truncate (0) or append (nonzero); bytes land at the current end of the
	 * .tmp, not at the offset. Example: chunks at 0, 4096, 8192 build one file only in that order.
	 * Returns 0 on success, -1 when the file cannot be opened, -2 when the write fails.
	 */
	public int FileUpdate(int tInputDbType,int tInputOffset,int tInputLength,byte[] pInputData)
	{
		int tTempRet=-2;
		
		System.out.println( s + "FileUpdate");
		
		int tTempAppendFlag = 0;
		
		if(tInputOffset==0)
		{
			tTempAppendFlag=0;
		}
		else
		{
			tTempAppendFlag=1;
		}
		
		if(FileOutputOpen(pDbTmpName[tInputDbType],tTempAppendFlag) < 0)
		{
			tTempRet= -1;
		}
		else
		{
			if(FileWrite(pInputData,0,tInputLength) >= 0)
			{
				tTempRet=0;
			}
			
			FileOutputClose();
		}
		
		return tTempRet;
	}
	
	/**
	 * Closes any stream an interrupted operation left open.
	 */
	public void Exit()
	{
		System.out.println( s + "Exit");
		
		FileInputClose();
		FileOutputClose();
		
	}
}
