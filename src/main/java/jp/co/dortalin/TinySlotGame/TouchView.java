/*
 * A three-reel slot machine drawn on a green view and driven by touches. onTouchEvent moves a
 * shared static state through seven phases: a press starts a reel, dragging re-rolls it, and
 * lifting fixes its value in 0–2, for left, middle and right in turn. Each event then calls
 * invalidate, and onDraw recomputes positions from the view size and draws the title, a prompt,
 * the reels started so far, and the reach, hit or miss result with its sound. State, reel values
 * and coordinates are static, so every instance of the view shares them.
 */
package jp.co.dortalin.TinySlotGame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class TouchView extends View {
	/** スロットの状態. */
	private enum St {JOB1,JOB2,JOB3,JOB4,JOB5,JOB6,JOB7};
	/**
	 * JOB1 is idle; JOB2, JOB4 and JOB6 mean reel 1, 2 or 3 is rolling while the finger is down;
	 * JOB3 and JOB5 wait after a reel stops; JOB7 means all three have stopped.
	 */
	private static St state = St.JOB1;
	/** スロットの絵. */
	private Bitmap c0Img; //0
	private Bitmap c1Img; //1
	private Bitmap c2Img; //2
	private Bitmap c3Img; //3
	private Bitmap c4Img; //4
	/** サウンド. */
	private MediaPlayer mMp1; //ヒット
	private MediaPlayer mMp2; //ブー
	private MediaPlayer mMp3; //リーチ
	private MediaPlayer mMp4; //ストップスイッチ
	/** スロットの状態. */
	private static int iSlot1 = 0; //左
	private static int iSlot2 = 0; //中
	private static int iSlot3 = 0; //右
	/** 乱数. */
	private static Random rand = new Random (); 
	
	/** 定数. */
	private static final float gh = 69.0f; //絵の高さ
	private static final float gw = 39.0f; //絵の幅
	private static final float sp = 30.0f; //絵の間隔
	/** テキスト再描画 X/Y座標. */
	private static float X_IMG1;
	private static float Y_IMG1;
	private static float X_IMG2;
	private static float Y_IMG2;
	private static float X_IMG3;
	private static float Y_IMG3;
	private static float X_MSG_TITLE;
	private static float Y_MSG_TITLE;
	private static float X_MSG_START;
	private static float Y_MSG_START;
	private static float X_MSG_RESULT;
	private static float Y_MSG_RESULT;
	
	/**
	 * コンストラクタ.
	 */
	public TouchView(Context context)
    {
        super(context);
        this.setBackgroundColor (Color.GREEN); // 背景色: 緑
        Resources res=this.getContext().getResources();
        c0Img = BitmapFactory.decodeResource(res, R.drawable.c0);
        c1Img = BitmapFactory.decodeResource(res, R.drawable.c1);
        c2Img = BitmapFactory.decodeResource(res, R.drawable.c2);
        c3Img = BitmapFactory.decodeResource(res, R.drawable.c3);
        c4Img = BitmapFactory.decodeResource(res, R.drawable.c4);
        // MediaPlayer.create returns null when it fails; sound_start swallows the resulting
        // exception, so a missing sound just stays silent.
        mMp1 = MediaPlayer.create (this.getContext(), R.raw.pinpon);
        mMp2 = MediaPlayer.create (this.getContext(), R.raw.bu);
        mMp3 = MediaPlayer.create (this.getContext(), R.raw.reach);
        mMp4 = MediaPlayer.create (this.getContext(), R.raw.click);
        setFocusable (true);
    }
    
	/**
	 * テキストを表示する.
	 * @param c - Canvas.
	 * @param x - text location
	 * @param y - text location
	 * @param strTmp - text
	 */
	private void disp_msg (Canvas c,float x,float y,String strTmp) {
		// A new Paint with the default text size each call, so prompts are smaller than the
		// 30-pixel title.
		Paint mPaint2 = new Paint (); 
		mPaint2.setStyle (Paint.Style.FILL); 
		mPaint2.setColor (Color.BLUE);	// 青
		mPaint2.setAntiAlias (true);
		c.drawText (strTmp, x, y, mPaint2); 
	}
	
	/**
	 * 画面の上部にタイトルを表示する.
	 * @param c - Canvas.
	 * @param x - text location
	 * @param y - text location
	 * @param strTmp - text
	 */
	private void title_msg (Canvas c,float x,float y,String strTmp) {
		Paint mPaint1 = new Paint ();
		mPaint1.setStyle (Paint.Style.STROKE); 
		mPaint1.setColor (Color.BLACK); // 黒
		mPaint1.setAntiAlias (true); 
		mPaint1.setTextSize (30); 
		mPaint1.setFakeBoldText (true);
		c.drawText (strTmp, x, y, mPaint1);
	}
	
	/**
	 * スロットの絵を表示する.
	 * @param c - Canvas.
	 * @param iSlot - スロットキャラクタの番号
	 * @param x - スロットの絵のX座標
	 * @param y - スロットの絵のY座標
	 */
	private void disp_counter (Canvas c,int iSlot,float x,float y) {
		// Values 0 and 1 use one picture in every column; any other value picks c2, c3 or c4 by
		// column. The exact float comparison holds because callers pass the same static X_IMG
		// fields.
		switch (iSlot) {
			case 0:
				c.drawBitmap (c0Img, x, y, null);
			break;
			case 1:
				c.drawBitmap (c1Img, x, y, null);
			break;
			//位置ごとに別の絵を使う
			default:
				if (x==X_IMG1) {
					c.drawBitmap (c2Img, x, y, null);
				} else if (x==X_IMG2) {
					c.drawBitmap (c3Img, x, y, null);
				} else {
					c.drawBitmap (c4Img, x, y, null);
				}
			break;
		}
	}
	
	/**
	 * サウンドを起動する.
	 * @param mpTmp - MediaPlayer.
	 */
	private void sound_start (MediaPlayer mpTmp) {
		try {
			// Any exception is ignored, such as a null player or one already released.
			mpTmp.start();
		}
		catch (Exception e){}
	}
	
	/**
	 * 画面が破棄されたらサウンドを解放する.
	 */
	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A player is null if its create call failed, so only non-null ones are released.
		for (MediaPlayer mpTmp : new MediaPlayer[] {mMp1, mMp2, mMp3, mMp4}) {
			if (mpTmp != null) {
				mpTmp.release();
			}
		}
	}
	
	/**
	 * スロットの絵、文字を描画する
	 */
	@Override protected void onDraw(Canvas canvas)
    {
		
		//画面中央のおおよその位置を求める
		X_IMG2 = (float) (this.getWidth ()/2.0-gw/2.0);
		Y_IMG2 = (float) (this.getHeight()/2.0-gh/2.0);
		X_IMG1 = X_IMG2 - gw - sp;
		Y_IMG1 = Y_IMG2;
		X_IMG3 = X_IMG2 + gw + sp;
		Y_IMG3 = Y_IMG2;
		X_MSG_TITLE = X_IMG1-15;
		Y_MSG_TITLE = Y_IMG1-80;
		X_MSG_START = X_IMG1+20;
		Y_MSG_START = Y_IMG1-40;
		X_MSG_RESULT = X_MSG_START;
		Y_MSG_RESULT = Y_IMG1+gh+40;
		
		//タイトルを表示    	
        title_msg (canvas,X_MSG_TITLE,Y_MSG_TITLE,"Tiny Slot Game.");
        
        // Each phase draws only the reels started so far; JOB1 shows all three at value 0.
        switch (state) {
        	case JOB1: //スロットが停止している
        		disp_msg (canvas,X_MSG_START-20,Y_MSG_START,"Please start by touching the screen.");
        		disp_counter (canvas,0,X_IMG1,Y_IMG1);
        		disp_counter (canvas,0,X_IMG2,Y_IMG2);
        		disp_counter (canvas,0,X_IMG3,Y_IMG3);
        	break;        		
        	case JOB2: //NO.1がスクロール中
        		disp_msg (canvas,X_MSG_START,Y_MSG_START,"Please stop the touch screen.");
        		disp_counter (canvas,iSlot1,X_IMG1,Y_IMG1);
        		//ストップスイッチの音
       			sound_start(mMp4);
        	break;
        	case JOB3: //NO.1が停止中
        		disp_msg (canvas,X_MSG_START,Y_MSG_START,"Please touch the screen.");
        		disp_counter (canvas,iSlot1,X_IMG1,Y_IMG1);
        	break;
        	case JOB4: //NO.2がスクロール中
        		disp_msg (canvas,X_MSG_START,Y_MSG_START,"Please stop the touch screen.");
        		disp_counter (canvas,iSlot1,X_IMG1,Y_IMG1);
        		disp_counter (canvas,iSlot2,X_IMG2,Y_IMG2);
        		//ストップスイッチの音
       			sound_start(mMp4);
        	break;
        	case JOB5: //NO.2が停止中
        		disp_msg (canvas,X_MSG_START,Y_MSG_START,"Please touch the screen.");
        		//絵柄を表示
        		disp_counter (canvas,iSlot1,X_IMG1,Y_IMG1);
        		disp_counter (canvas,iSlot2,X_IMG2,Y_IMG2);
        		//リーチの処理
        		if (((iSlot1 == iSlot2)) && (iSlot1 != 2)) {
        			Paint mPaintReach = new Paint ();
        			mPaintReach.setStyle (Paint.Style.FILL); 
        			mPaintReach.setColor (Color.MAGENTA); //紫
        			mPaintReach.setTextSize(18);
        			canvas.drawText ("Reach  !", X_MSG_RESULT+40, Y_MSG_RESULT, mPaintReach);
        			sound_start(mMp3);
        		}
        	break;
        	case JOB6: //NO.3がスクロール中
        		disp_msg (canvas,X_MSG_START,Y_MSG_START,"Please stop the touch screen.");
        		//絵柄を表示
        		disp_counter (canvas,iSlot1,X_IMG1,Y_IMG1);
        		disp_counter (canvas,iSlot2,X_IMG2,Y_IMG2);
        		disp_counter (canvas,iSlot3,X_IMG3,Y_IMG3);
				//ストップスイッチの音
       			sound_start(mMp4);
        	break;
        	// Reached only in JOB7, once all three reels have stopped.
        	default:  //NO.3が停止中
        		disp_msg (canvas,X_MSG_START,Y_MSG_START,"Please touch the screen.");
        		//絵柄を表示
        		disp_counter (canvas,iSlot1,X_IMG1,Y_IMG1);
        		disp_counter (canvas,iSlot2,X_IMG2,Y_IMG2);
        		disp_counter (canvas,iSlot3,X_IMG3,Y_IMG3);
        		//HIT/ハズレの処理
                Paint mPaintResult = new Paint ();
        		mPaintResult.setStyle (Paint.Style.FILL); 
        		// Example: 1,1,1 is a hit; 2,2,2 and 0,1,0 both show Sorry.
        		if ((iSlot1 == iSlot3) && (iSlot1 == iSlot2)) {
        			if (iSlot1 != 2) {
                		mPaintResult.setColor (Color.RED);	// 赤
                		mPaintResult.setTextSize(28);
                		canvas.drawText ("Hit  !", X_MSG_RESULT+40, Y_MSG_RESULT, mPaintResult);
                		//HITの音
               			sound_start(mMp1);
        			} else {
        				mPaintResult.setColor (Color.BLACK);	// 黒
            			canvas.drawText ("Sorry.", X_MSG_RESULT+52, Y_MSG_RESULT, mPaintResult);
               			sound_start(mMp2);
        			}
        		} else {
            		mPaintResult.setColor (Color.BLACK);	// 黒
                	canvas.drawText ("Sorry.", X_MSG_RESULT+52, Y_MSG_RESULT, mPaintResult);
            		sound_start(mMp2);
        		}
        		
        	break;
        }		
    }


	/**
	 * タッチ処理.
	 * @param event - MotionEvent.
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		//タッチイベントの処理
		switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
     			// A press starts reel 1 from idle or from JOB7, which goes straight to JOB2 and
     			// skips JOB1. Presses while a reel rolls are ignored, so they cannot skip a reel.
     			switch (state) {
     				case JOB1:
     					state = St.JOB2;
     				break;
     				case JOB2:
     				case JOB4:
     				case JOB6:
     				break;
     				case JOB3:
     					state = St.JOB4;
     				break;
     				case JOB5:
     					state = St.JOB6;
     				break;
     				default:
     					state = St.JOB2;
     				break;
     			}
      		break;
    		case MotionEvent.ACTION_MOVE:
     			switch (state) {
     				case JOB2:
         				// Each move re-rolls the rolling reel; the value that stays is rolled
         				// again on release.
         				iSlot1 = rand.nextInt(3);
     				break;
     				case JOB4:
         				iSlot2 = rand.nextInt(3);
     				break;
     				case JOB6:
         				iSlot3 = rand.nextInt(3);
     				break;
            	}
    		break;
    		case MotionEvent.ACTION_UP:
     			// A release in any other phase changes nothing, such as the release that follows a
     			// press ignored while a reel rolls.
     			switch (state) {
     				case JOB2:
         				iSlot1 = rand.nextInt(3);
     					state = St.JOB3;
     				break;
     				case JOB4:
         				iSlot2 = rand.nextInt(3);
     					state = St.JOB5;
     				break;
     				case JOB6:
         				iSlot3 = rand.nextInt(3);
     					state = St.JOB7;
     				break;
     			}
    		break;
    		case MotionEvent.ACTION_CANCEL:
    		break;
		}
		// Redraws after every event, cancel included; returning true keeps move and up events
		// coming after the press.
		invalidate();
		return (true);
	}
}
