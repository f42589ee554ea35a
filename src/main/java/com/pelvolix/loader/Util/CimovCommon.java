/*
 * Groups UI helpers: string filters for names and dotted IP addresses, builders of an abbr range
 * condition from a name, and press feedback for views. SetTouchListen records a view id with its
 * up and down background images in three parallel arrays sized by the constructor, then attaches
 * the shared BtnTouchListen. On each down and up event that listener looks the id up again to pick
 * an image or a colour filter, so views sharing an id share one slot.
 */
package com.pelvolix.loader.Util;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

public class CimovCommon {
	public static final int dLanguage_Ch = 0;
	public static final int dLanguage_En = 1;
	
	private int tBtnMaxNum;
	private int tBtnCurNum = 0;
	private int[] pBtnIdArray;
	private int[] pImageUpIdArray;
	private int[] pImageDownIdArray;
	
	/**
	 * Colour matrix for the pressed look: red, green and blue are each doubled and offset by 2,
	 * and alpha is kept. cimovClickOverArray is the identity matrix and restores the normal
	 * colours.
	 */
	final float cimovClickArray[] = {
			2.0f,0.0f,0.0f,0.0f,2.0f,
			0.0f,2.0f,0.0f,0.0f,2.0f,
			0.0f,0.0f,2.0f,0.0f,2.0f,
			0.0f,0.0f,0.0f,1.0f,0.0f};
	final float cimovClickOverArray[] = {
			1.0f,0.0f,0.0f,0.0f,0.0f,
			0.0f,1.0f,0.0f,0.0f,0.0f,
			0.0f,0.0f,1.0f,0.0f,0.0f,
			0.0f,0.0f,0.0f,1.0f,0.0f};

	/**
	 * Keeps the prefix up to the first character that is not an ASCII letter, a digit or one of .
	 * - _ ( ); for example "song-1 b" gives "song-1", and null gives null.
	 */
	String RetStringFromString(String tInputString)
	{
		int i;
		char tTempChar;
		String tTempRet;

		if(tInputString!=null)
		{
			for(i=0;i<tInputString.length();i++)
			{
				tTempChar = tInputString.charAt(i);
				if((tTempChar < 'a') || (tTempChar > 'z'))
				{
					if((tTempChar < 'A') || (tTempChar > 'Z'))
					{
						if((tTempChar < '0') || (tTempChar > '9'))
						{
							if( (tTempChar != '.') && (tTempChar != '-') && (tTempChar != '_') && (tTempChar != '(') && (tTempChar != ')'))
							{
								tInputString = tInputString.substring(0,i);
								break;
							}
						}
					}
				}
			}
			tTempRet = tInputString;
		}
		else
		{
			tTempRet = null;
		}
		return(tTempRet);
	}
	
	String RetIpAddrFromString(int tInputOkFlag,String tInputString)
	{
		int i;
		char[] pTempArray;
		int tTempNum;
		int tTempDouNum;
		int tTempLength;
		int tTempOkFlag;
		
		tTempOkFlag = 1;
		pTempArray = tInputString.toCharArray();
		tTempLength = pTempArray.length;
		tTempNum = 0;
		tTempDouNum = 0;
		
		for(i=0;i<tTempLength;i++)
		{
			if((pTempArray[i]>='0')&&(pTempArray[i]<='9'))
			{
				tTempNum *= 10;
				tTempNum += (pTempArray[i] - '0');
				if(tTempNum>=256)
				{
					tTempOkFlag = 0;
					break;
				}
			}
			else if(pTempArray[i]=='.')
			{
				tTempDouNum++;
				if(tTempDouNum>=4)
				{
					tTempOkFlag = 0;
					break;
				}
				tTempNum = 0;
			}
			else
			{
				break;
			}
		}
		// An octet of 256 or more, or a fourth dot, always gives null. Otherwise a zero
		// tInputOkFlag accepts any prefix such as "10.1", while a nonzero one needs exactly three
		// dots.
		if((tTempOkFlag!=0)&&((tInputOkFlag==0)||(tTempDouNum==3)))
		{
			return(tInputString.substring(0,i));
		}
		else
		{
			return(null);
		}
	}

	public int RetLocateById(int tInputSeekId,int[] pInputBtnArray,int tInputArrayCnt)
	{
		int i;
		
		for(i=0;i<tInputArrayCnt;i++)
		{
			if(tInputSeekId==pInputBtnArray[i])
			{
				return(i);
			}
		}
		return(-1);
	}
	
	public void ImageBtnChangePic(View v,int tInputPicId,int tInputUpOrNot)
	{
		v.setBackgroundResource(tInputPicId);
    	if(tInputUpOrNot==0)
    	{
    		v.getBackground().setColorFilter(new ColorMatrixColorFilter(cimovClickArray));
    	}
    	else
    	{
    		v.getBackground().setColorFilter(new ColorMatrixColorFilter(cimovClickOverArray));
    	}
    	v.setBackgroundDrawable(v.getBackground());
	}
	
	public String RetNameSeekCode(String tInputName,int tInputPos)
	{
		String tTempRet;
		
		System.out.println("enter   " + tInputName);
		if(tInputName.length()<=tInputPos)
		{
			tTempRet = null;
		}
		else
		{
			int tTempMask;
			int tTempVal;
			char tTempChar;
			int i;
			
			// base-27 code of up to six letters after the first one
			tTempVal = 0;
			tTempMask = 27*27*27*27*27;
			for(i=0;i<6;i++)
			{
				if(tInputName.length()>(i+1))
				{
					tTempChar = tInputName.charAt(i+1);
					// The first character is skipped, and the letters map A to 1 through Z to 26,
					// leaving 0 for places past the end of the name. For "XAB", A adds 1*14348907
					// and B adds 2*531441, giving 15411789; the mask ends at 19683, so the upper
					// bound is 15411789 + 531441 = 15943230.
					tTempVal += (tTempChar-'A'+1)*tTempMask;
					tTempMask /= 27;
				}
				else
				{
					break;
				}
			}
			// Upper bound is one step of the last used place, covering every longer name with this
			// prefix. With no letters it is 0 to 387420489; with six, the step is 1.
			tTempRet = " ( abbr >= " + tTempVal + " and abbr < " + (tTempVal+Math.max(27*tTempMask, 1)) + " ) ";
			System.out.println("tInputConditiondefault   " + tTempRet);
		}
		return(tTempRet);
	}

	/**
	 * Builds the same abbr range as RetNameSeekCode but without the position guard, so a non-null
	 * name always yields a condition; a name of zero or one character gives abbr >= 0 and abbr <
	 * 387420489.
	 */
	public String RetNameSeekCodea(String tInputName)
	{
		String tTempRet;


		System.out.println("enter   " + tInputName);


		int tTempMask;
		int tTempVal;
		char tTempChar;
		int i;

		// base-27 code of up to six letters after the first one
		tTempVal = 0;
		tTempMask = 27*27*27*27*27;
		for(i=0;i<6;i++)
		{
			if(tInputName.length()>(i+1))
			{
				tTempChar = tInputName.charAt(i+1);
				tTempVal += (tTempChar-'A'+1)*tTempMask;
				tTempMask /= 27;
			}
			else
			{
				break;
			}
		}
		tTempRet = " ( abbr >= " + tTempVal + " and abbr < " + (tTempVal+Math.max(27*tTempMask, 1)) + " ) ";
		System.out.println("tInputConditiondefault   " + tTempRet);

		return(tTempRet);
	}
	
	public void SetTouchListen(View v,int tInputId,int tInputImageUp,int tInputImageDown)
	{
		int i;
		
		// An entry with only a down image is rejected, because ACTION_UP restores the up image.
		if((tInputImageUp == 0)&&(tInputImageDown != 0))
		{
			System.out.println("Fatal Error======== CimovCommon Error" + "  " + tInputId);
		}
		else 
		{
			for(i=0;i<tBtnCurNum;i++)
			{
				if(pBtnIdArray[i] == tInputId)
				{
					break;
				}
			}
			// A new id takes the next free slot unless tBtnMaxNum slots are already in use. An id
			// that is already registered keeps its slot and has its images replaced.
			if(i>=tBtnCurNum)
			{
				if(tBtnCurNum>=tBtnMaxNum)
				{
	    			System.out.println("Fatal Error======== CimovCommon Too more View" + "  " + tInputId +
	    					           " up " + tInputImageUp + " down " + tInputImageDown);
					return;
				}
				tBtnCurNum++;
			}
			pBtnIdArray[i] = tInputId;
			pImageUpIdArray[i] = tInputImageUp;
			pImageDownIdArray[i] = tInputImageDown;
			if(tInputImageUp != 0)
			{
		        v.setBackgroundResource(tInputImageUp);
			}
			v.setOnTouchListener(BtnTouchListen);
		}
	}
	
	/**
	 * Only the count is reset: the arrays keep their values and the listeners stay on the views.
	 * RetLocateById then finds no slot for them, so those views get no press feedback until they
	 * are registered again.
	 */
	public void EmptyTouchListenArray()
	{
		tBtnCurNum = 0;
	}
	
	private View.OnTouchListener BtnTouchListen = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int tTempLocate;
			
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:

	    			tTempLocate = RetLocateById(v.getId(),pBtnIdArray,tBtnCurNum);
	    	    	if(tTempLocate>= 0)
	    	    	{
	    	    		// With no images, the existing background is dimmed to alpha 80 of 255 on
	    	    		// press and made fully transparent on release.
	    	    		if((pImageUpIdArray[tTempLocate] == 0)&&(pImageDownIdArray[tTempLocate] == 0))
	    	    		{
	    	    			v.getBackground().setAlpha(80);
	    	    			v.invalidate();
	    	    		}
	    	    		else
	    	    		{
	    	    			// A down image replaces the background; without one, the up image is
	    	    			// reloaded and brightened by the pressed matrix.
	    	    			if(pImageDownIdArray[tTempLocate] != 0)
	    	    			{
	    	    				v.setBackgroundResource(pImageDownIdArray[tTempLocate]);
	    	    			}
	    	    			else
	    	    			{
	    	    		        v.setBackgroundResource(pImageUpIdArray[tTempLocate]);
	    	    		    	v.getBackground().setColorFilter(new ColorMatrixColorFilter(cimovClickArray));
	    	    			}
	    	    			v.setBackgroundDrawable(v.getBackground());	    			
	    	    		}
	    	    	}	    
					break;
				case MotionEvent.ACTION_UP:
	    			tTempLocate = RetLocateById(v.getId(),pBtnIdArray,tBtnCurNum);
	    	    	if(tTempLocate>= 0)
	    	    	{
	    	    		if((pImageUpIdArray[tTempLocate] == 0)&&(pImageDownIdArray[tTempLocate] == 0))
	    	    		{
	    	    			v.getBackground().setAlpha(0);
	    	    			v.invalidate();
	    	    		}
	    	    		else
	    	    		{
			                v.setBackgroundResource(pImageUpIdArray[tTempLocate]);
			    	    	// Without a down image, the identity filter clears the pressed look;
			    	    	// with one, loading the up image is enough.
			    	    	if(pImageDownIdArray[tTempLocate] == 0)
			    	    	{
			    	    		v.getBackground().setColorFilter(new ColorMatrixColorFilter(cimovClickOverArray));
			    	    	}
			    	    	v.setBackgroundDrawable(v.getBackground());
	    	    		}
	    	    	}
					break;
			}
			// Returning false leaves the event unconsumed, so the view's own click and press
			// handling still runs.
			return(false);	
		}
    };
    
    public void SetViewEnable(View tInputView,int tInputEnableOrNot)
    {
		if(tInputEnableOrNot != 0)
		{
			tInputView.setEnabled(true);
			tInputView.setVisibility(View.VISIBLE);
		}
		else
		{
			tInputView.setEnabled(false);
			tInputView.setVisibility(View.INVISIBLE);
		}
    }
    
    public CimovCommon(int tInputBtnMaxNum)
    {
    	tBtnMaxNum = tInputBtnMaxNum;
    	// With a maximum of zero or less the arrays stay null, and SetTouchListen then returns at
    	// its capacity check before indexing them.
    	if(tInputBtnMaxNum>0)
    	{
    		pBtnIdArray = new int[tBtnMaxNum];
    		pImageUpIdArray = new int[tBtnMaxNum];
    		pImageDownIdArray = new int[tBtnMaxNum];
    	}
    }
	/**
	 * Holds the header values of a song list as boxed fields, set once by the constructor; no
	 * accessors are declared here.
	 */
	public static class ListHeader
	{
		private Long SongSortStart;
		private byte ConstCrc;
		private byte crc;
		private  Short totalCnt;
		private Long SongContextLocateStart;
		private Long SongContextStart;
		private Long SongNumberStart;

		public ListHeader(
				byte byConstCrc,
				byte byCrc,
				Short stotal_cnt,
				Long lSongContextLocateStart,
				Long lSongContextStart,
				Long lSongNumberStart,
				Long lSongSortStart)
		{
			ConstCrc = byConstCrc;
			crc = byCrc;
			totalCnt = stotal_cnt;
			SongContextLocateStart = lSongContextLocateStart;
			SongContextStart =lSongContextStart;
			SongNumberStart = lSongNumberStart;
			SongSortStart = lSongSortStart;
		}
	}
}
