/*
 * Lets the user pick a pen colour from nine swatch buttons and a pen width from a seek bar,
 * previewing the colour in a strip and the width in a text view. onCreate restores the last saved
 * width and colour from ConfigManager, falling back to width 2 and opaque black, and wires the
 * swatches and the seek bar. onClick changes the shared ColorId field, and onNBRight saves both
 * values back to ConfigManager and returns them to the caller as "width" and "color" extras with
 * RESULT_OK before finishing.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.InjectView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.controls.ToastUtil;

public class MOADJSettingActivity extends MOABaseActivity implements
		View.OnClickListener {
	@InjectView(R.id.ib_dj_white)
	ImageButton ibwhite;
	@InjectView(R.id.ib_dj_black)
	ImageButton ibblack;
	@InjectView(R.id.ib_dj_red)
	ImageButton ibred;
	@InjectView(R.id.ib_dj_blue)
	ImageButton ibblue;
	@InjectView(R.id.ib_dj_green)
	ImageButton ibgreen;
	@InjectView(R.id.ib_dj_gray)
	ImageButton ibgray;
	@InjectView(R.id.ib_dj_grey)
	ImageButton ibgrey;
	@InjectView(R.id.ib_dj_yellow)
	ImageButton ibyellow;
	@InjectView(R.id.ib_dj_purple)
	ImageButton ibpurple;
	@InjectView(R.id.linShowColor)
	LinearLayout linShowColor;

	@InjectView(R.id.sb_widthpen)
	SeekBar widthsb;
	
	@InjectView(R.id.tvWidth)
	TextView tvWidth;


	
	
	/**
	 * Packed ARGB int built by Color.rgb, so alpha is always 0xFF; for example black is
	 * 0xFF000000, which is -16777216 as a signed int.
	 */
	int ColorId=0;

	/**
	 * ConfigManager keys; both values are stored as decimal strings and parsed back with
	 * Integer.parseInt in onCreate.
	 */
	public static final String DJ_Write_Width = "DJ_Write_Width";
	public static final String DJ_Write_Color = "DJ_Write_Color";
	@Override
	public void onClick(View v) {
		// All channels start at 0, so a view matching none of the swatches gives black.
		int r = 0;
		int g = 0;
		int b = 0;
		if (v == ibblack) {
			r = 0;
			g = 0;
			b = 0;
		} else if (v == ibgray) {
			r = 172;
			g = 121;
			b = 114;
		} else if (v == ibblue) {
			r = 102;
			g = 153;
			b = 255;
		} else if (v == ibgrey) {
			r = 146;
			g = 141;
			b = 139;
		} else if (v == ibgreen) {
			r = 45;
			g = 247;
			b = 38;
		} else if (v == ibpurple) {
			r = 171;
			g = 65;
			b = 220;
		} else if (v == ibwhite) {
			r = 255;
			g = 255;
			b = 255;
		} else if (v == ibred) {
			r = 255;
			g = 0;
			b = 0;
		} else if (v == ibyellow) {
			r = 255;
			g = 252;
			b = 168;
		}

		// The preview and ColorId come from the same channels, so the strip always shows what
		// onNBRight will save.
		linShowColor.setBackgroundColor(Color.rgb(r, g, b));
		ColorId = Color.rgb(r, g, b);
		String tv = ColorId + "";
	}

	DJContentView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_djsetting_layout);
		getNbBar().setNBTitle("设置画笔");
		Intent in = this.getIntent();
		contentView = (DJContentView) in.getSerializableExtra("content");
		
		ibblack.setOnClickListener(this);
		ibgray.setOnClickListener(this);
		ibblue.setOnClickListener(this);
		ibgrey.setOnClickListener(this);
		ibgreen.setOnClickListener(this);
		ibpurple.setOnClickListener(this);
		ibwhite.setOnClickListener(this);
		ibred.setOnClickListener(this);
		ibyellow.setOnClickListener(this);
		widthsb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// At 0 only a toast is shown: tvWidth keeps its previous text, while
				// widthsb.getProgress(), which onNBRight reads, is 0.
				if(progress==0)
				{
					ToastUtil.showShort(getActivity(), "宽度不能为0!");
				}else
				{
					tvWidth.setText(progress+"");
				}
				
			}
		});
		
		getNbBar().nbRightText.setText("保存");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		
		String strDjWidth=ConfigManager.getConfigValue(DJ_Write_Width);
		String strDjColor=ConfigManager.getConfigValue(DJ_Write_Color);
		
		// A missing or empty stored value falls back to the default, so the parseInt calls below
		// always get a number string.
		if(strDjWidth==null||"".equals(strDjWidth))
		{
			strDjWidth="2";
		}
		if(strDjColor==null||"".equals(strDjColor))
		{
			// String.valueOf of opaque black is "-16777216"; parseInt accepts the sign, so the
			// round trip gives the same int.
			strDjColor=String.valueOf(Color.rgb(0, 0,0));
		}
		
		ColorId = Integer.parseInt(strDjColor);
		linShowColor.setBackgroundColor(ColorId);
		// The listener is attached above, so when this changes the progress, onProgressChanged
		// runs and tvWidth shows the restored width.
		widthsb.setProgress(Integer.parseInt(strDjWidth));
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		Intent i = new Intent(MOADJSettingActivity.this,
				MOAMailDetailActivity.class);
		i.putExtra("width", widthsb.getProgress());
		i.putExtra("color", ColorId);

        // Persisting here lets the next opening of this screen restore the same width and colour.
        ConfigManager.setConfigValue(DJ_Write_Width, String.valueOf(widthsb.getProgress()));
        ConfigManager.setConfigValue(DJ_Write_Color, String.valueOf(ColorId));


		setResult(RESULT_OK, i);

		finish();
	}
}
