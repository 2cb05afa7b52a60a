/*
 * Draws a bitmap clipped to the oval that fills the view. setImageBitmap only stores the bitmap
 * and invalidates. onDraw builds an opaque white oval mask, draws it, then draws the bitmap over
 * it with PorterDuff MULTIPLY, so pixels outside the oval stay transparent. onDraw never calls
 * ImageView's own drawing, so only a bitmap given through setImageBitmap appears.
 */
package com.fenbetor.android.widget.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	private Bitmap source;  
    
    private Rect destRect = new Rect(); 

    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);  
    
    private Paint paint = new Paint();  
    
    /**
     * Created on the first draw that has a bitmap, at the view size at that moment, and reused for
     * every later frame.
     */
    private Bitmap maskBitmap;  
    
    private PorterDuffXfermode xfermode;
    
    
	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CircleImageView(Context context) {
		super(context);
		initPaint();
	}
	
	private void initPaint(){  
		paint.setStyle(Paint.Style.STROKE);  
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);  
        paint.setAntiAlias(true) ;
        maskBitmap = null;  
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        initLayer();
	}
	
	@SuppressLint("NewApi")
    private void initLayer(){
		try {
	    	// The version check guards setLayerType, which exists only from Honeycomb on.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    @Override  
    public void setImageBitmap(Bitmap bm) {  
        source = bm;  
        this.invalidate();  
    }  
    
    private Bitmap createMask(int width, int height){  
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(mask);  
          
        Paint maskpaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        maskpaint.setColor(Color.parseColor("#ffffffff")); 
        
        // Only the oval is painted. A new ARGB_8888 bitmap starts fully transparent, so the
        // corners keep alpha 0.
        canvas.drawOval(new RectF(0,0,width,height),maskpaint);  
          
        return mask;  
    }  
    
    @Override  
    protected void onDraw(Canvas canvas) 
    {
        if(source!=null)
        {  
            if(maskBitmap ==null)
            	maskBitmap = createMask(getWidth(), getHeight());
            
            // A null source rectangle in drawBitmap below takes the whole bitmap and scales it to
            // fill this rectangle.
            destRect.set(0, 0, getWidth(), getHeight());  
              
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            
            // MULTIPLY gives alpha Sa·Da and colour Sc·Dc. Inside the white oval (Da=1, Dc=1) the
            // source shows unchanged; in the corners Da=0, so the result is clear.
            paint.setXfermode(xfermode);  
            // 把原图画上去  
            canvas.drawBitmap(source, null, destRect, paint); 
            // Cleared so the mask draws in normal mode on the next frame.
            paint.setXfermode(null); 
            canvas.restore();
        }  
    } 
}
