/*
 * Shows a screen where a button draws a random entry from the "hafs" database and presents it in a
 * popup over a blurred snapshot of the screen. The click handler opens a TestAdapter and reads one
 * row's answer text, verse, sura name, sura number and page from the cursor into three TextViews.
 * captureScreenShot renders the frame into a bitmap, blur shrinks and blurs it, and the result
 * becomes the popup background before fadeAnimation shows it. The popup's visibility is the shared
 * state: buttonOK and the back key both hide it, and back only finishes the activity when the
 * popup is not visible.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

public class EstekharehActivity extends Activity {
	/**
	 * Result popup. onCreate makes it INVISIBLE, fadeAnimation makes it VISIBLE, fadeOutAnimation
	 * makes it GONE, and onBackPressed reads that state.
	 */
	FrameLayout popup_javab=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hiding window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hiding status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come after requestWindowFeature, since requesting a window feature once content is
		// set throws at runtime.
		setContentView(R.layout.activity_estekhareh);

		Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

		popup_javab=(FrameLayout)findViewById(R.id.popup_element_natijeh_estekhareh);
		popup_javab.setVisibility(View.INVISIBLE);

		String font_matn_farsi=Utility.font_matn_farsi;
		final TextView page_text=(TextView)findViewById(R.id.page_text);
		final TextView page_text2=(TextView)findViewById(R.id.page_text2);
		final TextView page_text_free_title=(TextView)findViewById(R.id.page_text_free_title);
		final TextView page_text_full_title=(TextView)findViewById(R.id.page_text_full_title);
		final TextView page_title=(TextView)findViewById(R.id.page_title);
		final TextView NatijehTitle = (TextView)findViewById(R.id.tvNatijehTitle);
		final TextView tvNatijehAyeh = (TextView)findViewById(R.id.tvNatijehAyeh);
		final TextView tvNatijehSureh = (TextView)findViewById(R.id.tvNatijehSureh);
		final TextView tvNatijehFarsi = (TextView)findViewById(R.id.tvNatijehFarsi);
		Button buttonEstekhareh=(Button)findViewById(R.id.buttonEstekhareh);
		Button buttonOK=(Button)findViewById(R.id.buttonOK);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/"+font_matn_farsi);
		Typeface tfNabi = Typeface.createFromAsset(getAssets(), "fonts/nabi.ttf");
		buttonEstekhareh.setTypeface(tfNabi);
		buttonOK.setTypeface(tfNabi);
		page_text.setTypeface(tf);
		page_text2.setTypeface(tf);
		page_text_free_title.setTypeface(tf);
		page_text_full_title.setTypeface(tf);
		page_title.setTypeface(tfNabi);
		NatijehTitle.setTypeface(tf);
		tvNatijehAyeh.setTypeface(tfNabi);
		tvNatijehFarsi.setTypeface(tf);
		tvNatijehSureh.setTypeface(tf);

		final FrameLayout mcontainer = (FrameLayout)findViewById(R.id.frameScreen);

		buttonEstekhareh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ayeh_javab="";
				String ayeh_farsi="";
				String sureh_name="";
				String sureh_num="";
				String page_num="";

				// Yields an index from 0 to 301 inclusive, which is passed straight to
				// getEstekhareh.
				int ayeh_rand=(new Random()).nextInt(302);

				TestAdapter mDbHelper = new TestAdapter(getApplicationContext(), "hafs");
				// createDatabase runs before open on every click, so the database is in place
				// before the query.
				mDbHelper.createDatabase();
				mDbHelper.open();
				Cursor mainMenuCursor = mDbHelper.getEstekhareh(ayeh_rand);
				// With an empty cursor the five strings stay empty, so the popup still opens, with
				// blank text and a label holding only the separators.
				if(mainMenuCursor.getCount()>0) {
					ayeh_farsi = Utility.GetColumnValue(mainMenuCursor, "javab");
					ayeh_javab = Utility.GetColumnValue(mainMenuCursor, "Title");
					sureh_name = Utility.GetColumnValue(mainMenuCursor, "sureh");
					sureh_num = Utility.GetColumnValue(mainMenuCursor, "CategoryID");
					page_num = Utility.GetColumnValue(mainMenuCursor, "page");
				}

				tvNatijehFarsi.setText(ayeh_farsi);
				tvNatijehAyeh.setText(ayeh_javab);
				// Label is the name, a backslash, the sura number, a space, a fixed letter, then
				// the page; for example name X, number 2 and page 5 give X\2 ص5.
				tvNatijehSureh.setText(sureh_name+"\\"+sureh_num+" ص"+page_num);

				mDbHelper.close();
				// The cursor is closed after the helper, once every value has already been copied
				// into the strings.
				mainMenuCursor.close();

				// The snapshot is taken while the popup is still hidden, so the blurred background
				// shows the page behind it.
				popup_javab.setBackgroundDrawable(new BitmapDrawable(getResources(),blur(EstekharehActivity.this,(captureScreenShot(mcontainer)))));

				fadeAnimation(popup_javab);
			}
		});

		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fadeOutAnimation(popup_javab);
			}
		});

		// swallow clicks so they do not reach the views behind the popup
		popup_javab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}


	/**
	 * Draws v into a new bitmap of v's size: first its background drawable, or a half-transparent
	 * black fill when it has none, then the view itself on top. The view must already be laid out,
	 * because createBitmap rejects a zero width or height. ARGB_4444 stores four bits per channel.
	 */
	public Bitmap captureScreenShot(View v) {
		Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = v.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.parseColor("#80000000"));
		}
		v.draw(canvas);
		return returnedBitmap;
	}


	/**
	 * Scales the input to 40 percent without filtering, then runs the RenderScript intrinsic
	 * Gaussian blur with radius 7.5 into a bitmap of the scaled size. The output is therefore
	 * smaller than the input; for example 1080x1920 becomes 432x768, and it is stretched back when
	 * used as a view background. A RenderScript context is created and destroyed on every call.
	 */
	public static Bitmap blur(Context context, Bitmap inputBitmap) {

		float resizeScale = 0.4f;
		float blurRadius = 7.5f;

		// Math.round picks the nearest pixel; a width of 999 gives 399.6, which rounds to 400.
		int postWidth = Math.round(inputBitmap.getWidth() * resizeScale);
		int postHeight = Math.round(inputBitmap.getHeight() * resizeScale);
		Bitmap smallerPost = Bitmap.createScaledBitmap(inputBitmap, postWidth, postHeight, false);

		Bitmap outputBitmap = Bitmap.createBitmap(smallerPost);
		RenderScript renderScript = RenderScript.create(context);
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		Allocation tmpIn = Allocation.createFromBitmap(renderScript, smallerPost);
		Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

		theIntrinsic.setRadius(blurRadius);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		// forEach writes into the output allocation, and copyTo moves that result back into
		// outputBitmap, which is returned.
		tmpOut.copyTo(outputBitmap);
		renderScript.destroy();
		return outputBitmap;
	}


	@Override
	public void onBackPressed() {
		// Back closes an open popup first; only a later press, once the popup is no longer
		// VISIBLE, finishes the activity.
		if(popup_javab.getVisibility()==View.VISIBLE) {
			fadeOutAnimation(popup_javab);
			return;
		}
		finish();
	}


	private void fadeAnimation(View v)
	{
		Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
		// Visibility is set before the animation starts so the fade plays on a drawn view.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	private void fadeOutAnimation(View v)
	{
		Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		v.startAnimation(a);
		// The view turns GONE right after the animation starts, and that is the state
		// onBackPressed tests.
		v.setVisibility(View.GONE);
	}


	protected void GoToQuranPage() {
		// A missing preference reads as 0. Indexes 0 and 1 open QPageActivity, 2 opens
		// QSimplePageActivity, and any other value starts nothing.
		int pageTypeIndex = PreferenceManager.getDefaultSharedPreferences(EstekharehActivity.this).getInt("pageTypeIndex", 0 );

		if(pageTypeIndex==0 || pageTypeIndex==1) { // normal page
			startActivity(new Intent(getApplicationContext(), QPageActivity.class));
		}
		else if(pageTypeIndex==2) {
			startActivity(new Intent(getApplicationContext(), QSimplePageActivity.class));
		}
	}


}
