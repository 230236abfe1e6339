/*
 * Builds a skin editor panel where three buttons pick one of three FeatureInfo objects and a
 * shared seek bar sets the chosen one's intensity. A grid of four colour swatches is shown only
 * while the colour button is active. Clicking a swatch records its position, refreshes the grid so
 * only that swatch shows its focus image, sets the colour feature's foundation type and renders.
 * Dragging only stores the intensity; the render happens on a button click, a swatch pick or the
 * end of a drag, always from the bitmap fetched once at construction. ColorAdapter reads the outer
 * view's colors array and selectedColor field.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;
import java.util.Map;

public class EditorViewFace extends EditorViewBase implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	
	private Bitmap bitmap = null;
	private FeatureInfo activeFeature = null;
	private FeatureInfo whitenFeature = null;
	private FeatureInfo softenFeature = null;
	private FeatureInfo colorFeature = null;
	private RelativeLayout softenButton;
	private RelativeLayout whitenButton;
	private RelativeLayout colorButton;
	private CommonHelpView helpView = null;
	private ImageView guideView=null;
	private SharedPreferences prefs=null;
	
	private View colorPanel;
	private ColorAdapter colorAdapter;
    private GridView colorGrid;
    
    /**
     * Index into colors, from 0 to 3. It starts at 0, so the first swatch shows focus. The adapter
     * compares each row position with it.
     */
    private int selectedColor = 0;
    /**
     * Drawable ids for the swatches; their count sets the number of grid cells.
     */
    private int[] colors = {R.drawable.face_color_1, R.drawable.face_color_2, R.drawable.face_color_3, R.drawable.face_color_4};
    
	public EditorViewFace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public EditorViewFace(Context context, EditEngine engine) {
		super(context, engine);
		initViews();
	}

	private void initViews() {
		
	    //添加bottom panel
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.editor_panel_whiten_bottom, bottomPanel);
		
		// 调色板扩展控件
		overlayPanel.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// An empty bottom-aligned FrameLayout that colorPanel is stacked above. Its id comes from
		// hashCode so the ABOVE rule can refer to it.
		FrameLayout overlay = new FrameLayout(editorSettings.appContext);
		overlay.setId(overlay.hashCode());
		
		overlayPanel.addView(overlay,panelParams);
		
		//extend panel
		colorPanel = inflate(getContext(),R.layout.face_edit_color_gridview,null);
		
		colorGrid = (GridView)colorPanel.findViewById(R.id.color_grid);
		colorGrid.setAdapter(colorAdapter = new ColorAdapter());
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Set before notifyDataSetChanged so that getView sees the new selection when the
				// grid redraws.
				selectedColor = position;
				colorAdapter.notifyDataSetChanged();
				
				//select this one
				colorFeature.SetSkinFoundationType(position);
					
				engine.getEffectEngine().setFeature(colorFeature);
				engine.getEffectEngine().makeEffect(bitmap);
				displayView.invalidate();
			}
        
		});
		
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Places the colour grid directly above the anchor frame added earlier.
		listParams.addRule(RelativeLayout.ABOVE,overlay.getId());
		overlayPanel.addView(colorPanel,listParams);
		// Starts hidden; only a click on the colour button shows it.
		colorPanel.setVisibility(View.GONE);
		
		softenButton = (RelativeLayout)findViewById(R.id.whiten_button_soften);
		softenButton.setOnClickListener(this);
		
		whitenButton = (RelativeLayout)findViewById(R.id.whiten_button_whiten);
		whitenButton.setOnClickListener(this);	
		
		colorButton = (RelativeLayout)findViewById(R.id.whiten_button_color);
		colorButton.setOnClickListener(this);	
		filterSeekBar.setOnSeekBarChangeListener(this);
		filterSeekLayout.setVisibility(View.VISIBLE);
		setupButtons();
		
		//create feature
		whitenFeature = new FeatureInfo(2);	
		softenFeature = new FeatureInfo(3);
		colorFeature = new FeatureInfo(6);
		int color = colors[0];
		int index = colors[1];
		colorFeature.setSkinColor(color, index);
		
		//default intensity
		softenFeature.intensity = 50;
		colorFeature.intensity = 50;
		whitenFeature.intensity = 50;
		activeFeature = softenFeature;
		activeFeature.setIntensity(50);
		
		// The only assignment of bitmap in this view; every later render starts from this source.
		bitmap = engine.getSource().getBitmap();
		
		//start process
		engine.getEffectEngine().setFeature(activeFeature);
		engine.getEffectEngine().makeEffect(bitmap);
		displayView.invalidate();
		
	}

	private void initSaveTips(){
		if(guideView!=null&&guideView.getVisibility()==View.VISIBLE)
		{
			guideView.clearAnimation();
		    guideView.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}
	
	@Override
	public boolean hasEdits() {
		// True while any of the three features is above 0. Since all start at 50, it stays true
		// until each is dragged to 0.
		return whitenFeature.GetIntensity() > 0 || softenFeature.GetIntensity() > 0
				|| colorFeature.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Updates only the selected feature; rendering waits for onStopTrackingTouch.
		activeFeature.setIntensity(progress);
    	
    	initSaveTips();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		if(guideView!=null)
		{
			guideView.clearAnimation();
			guideView.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		//update progress
		engine.getEffectEngine().setFeature(activeFeature);
		engine.getEffectEngine().makeEffect(bitmap);
		// Redraws after the engine has rebuilt the effect for the final intensity.
		displayView.invalidate();	
		
	}

	@Override
	public void onClick(View v) {
		
		// Hidden on every click, so the grid reappears only when the colour button is the one
		// pressed.
		colorPanel.setVisibility(View.GONE);
		
		int id = v.getId();
		if (id == R.id.whiten_button_soften) {
			activeFeature = softenFeature;
		} 
		else if (id == R.id.whiten_button_whiten) {
			activeFeature = whitenFeature;
		} 
		else if (id == R.id.whiten_button_color) {
			activeFeature = colorFeature;
			
			//show color panel
			colorPanel.setVisibility(View.VISIBLE);
			
		} 
		
		// Renders even when no id matched, keeping the previously active feature.
		engine.getEffectEngine().setFeature(activeFeature);
		engine.getEffectEngine().makeEffect(bitmap);
		displayView.invalidate();
		
	}
	
	@Override
	public void prepareSave() {
		Map<String,String> eventcontent=new HashMap<String,String>();
		eventcontent.put("SkinWhiten", String.valueOf(whitenFeature.GetIntensity()));
		eventcontent.put("SkinSoften", String.valueOf(softenFeature.GetIntensity()));
		// Reports the last picked swatch even if another feature is now active.
		eventcontent.put("SkinColorId", String.valueOf(selectedColor));
		eventcontent.put("SkinColorStength", String.valueOf(colorFeature.GetIntensity()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	/**
	 * Supplies one cell per entry in colors and marks the cell whose position equals
	 * selectedColor.
	 */
	private class ColorAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = LayoutInflater.from(getContext());
		EditorViewFace owner = EditorViewFace.this;
		/**
		 * Refers to the same array as the outer view, so the cell count and the images follow it.
		 */
		private int[] colors = EditorViewFace.this.colors;

		@Override
		public int getCount() {
			// Yields 0 for a null or empty array; otherwise the array length, which is 4 here.
			int count=0;
			if ((null!=colors)&&(colors.length > 0)) {
				count = colors.length;
			}

			return count;
		}

		@Override
		public Object getItem(int arg0) {
			// No item object is returned; callers use only the position, which getItemId returns
			// as the id.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ColorHolder holder = null;
			
			// Recycles rows. A new row is inflated once and its holder is stored in the tag, and a
			// reused row gets its holder back from that tag.
			if(convertView == null)
			{
				// ColorHolder is an inner class of EditorViewFace, so it needs an outer instance
				// to be created.
				holder = owner.new ColorHolder();
				convertView = inflater.inflate(R.layout.face_edit_color_item, null);
				holder.colorImage = (ImageView) convertView.findViewById(R.id.color_item_image);
				holder.focusImage = (ImageView) convertView.findViewById(R.id.color_item_image_focus);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ColorHolder) convertView.getTag();
			}
			holder.colorImage.setImageResource(colors[position]);
			
			// Shows the focus image only on the cell at selectedColor and hides it on every other
			// row, including reused ones.
			if(position != owner.selectedColor) {
				holder.focusImage.setVisibility(View.GONE);
			}
			else
			{
				holder.focusImage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's swatch image and focus overlay so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ColorHolder
	{
		ImageView colorImage;
		ImageView focusImage;
	}
	
}
