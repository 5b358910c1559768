/*
 * Shows an image with a text label over it inside a ControlLayout, for a control filled from a
 * database row. Settings such as paths, geometry per layout index, text flags and colours are kept
 * on the object, and attachTo replays them onto new or reused views; setters touch views only
 * while attached. loadImages chooses how to show the image from scaleMode and stateMode: a
 * zoomable view, Picasso, or bitmaps decoded here and composed onto the background colour in a
 * StateListDrawable with an optional pressed image. A counter shared with ImageLoadTask and
 * ReloadCallback lets each newer load request supersede a background download that is still
 * running.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import common.util.IntRef;
import common.util.StringRef;
import common.util.UiTask;

import pelbero.eb.ZoomImageView;

/**
 * The two-slot arrays and geometries are indexed by form.layoutIndex: slot 0 holds the design
 * values and slot 1 the values for the current layout mode, as filled by setGeometry. In every
 * toPixels and toUnits call, 1 goes with horizontal values and 2 with vertical ones.
 */
public class ImageTextControl extends BaseControl {
	int stateMode;  // 2 = touch feedback while dragging, 3 = alternate image shown while pressed
	int scaleMode;  // 2 = stretch, 3 = fit, 4 = centered, 5 = zoomable
	/**
	 * True when the row gives explicit image positions; setBorderStyle then keeps the stored inner
	 * geometry instead of deriving it from the border margins.
	 */
	boolean manualLayout;
	int textFlags = 0;  // bit 1 = wrap to multiple lines, bit 2 = ellipsis

	/**
	 * Folder that relative image paths are joined to; when it is empty, bare file names resolve
	 * under CDadosCarregados.imagesFolder instead.
	 */
	String basePath = "";
	/**
	 * Resolved path of the main image, built by setImagePath from imageSpec; the download step of
	 * loadImages and ImageLoadTask replace it with the path of the downloaded file.
	 */
	String imagePath = "";
	/**
	 * Resolved alternate image; an empty value turns off every fallback and pressed-image step in
	 * loadImages.
	 */
	String altImagePath = "";
	/**
	 * Raw alternate spec as given, kept so attachTo can resolve it again after basePath or the
	 * folders are known.
	 */
	String altImageSpec = "";

	// Size of the control captured on touch down, used to detect when a touch leaves it
	float dragMaxX = 0;
	float dragMaxY = 0;
	/**
	 * Set on touch down and cleared when the touch ends, is cancelled or moves outside; move, up
	 * and cancel do nothing while it is false, so full opacity is restored only once per touch.
	 */
	boolean dragging = false;
	
	/**
	 * Image view offset and size inside the container, in form units; the label arrays below hold
	 * the label's. setHeight, setWidth and setBorderStyle overwrite the slot of the current layout
	 * index.
	 */
	int posX[] = new int[2];
	int posY[] = new int[2];
	int sizeW[] = new int[2];
	int sizeH[] = new int[2];
	int labelX[] = new int[2];
	int labelY[] = new int[2];
	int labelW[] = new int[2];
	int labelH[] = new int[2];

	/**
	 * Decide which listeners attachTo wires and detach removes; parseEvents sets both from the
	 * event option tokens.
	 */
	boolean clickEnabled = true;
	boolean longClickEnabled = true;

	/**
	 * getView returns this, and detach sets it back to null.
	 */
	public ControlLayout container = null;  // null until attached
	/**
	 * Child 0 of the container: a ZoomImageView when scaleMode is 5, otherwise an ImageView;
	 * labelView is child 1.
	 */
	View imageView = null;
	TextView labelView = null;

	// Incremented on every load request; background loads stop once it has moved on
	AtomicInteger requestCounter = new AtomicInteger(0);

	public ImageTextControl() {
		type = 11;
		controlFlags = 0;

		// One geometry for each layout index, matching the two slots of the position arrays.
		geometries = new CellGeometry[2];
		geometries[0] = new CellGeometry();
		geometries[1] = new CellGeometry();

		extraText = "";
	}

	@Override
	void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
		// basePath has to be read before setAltImagePath, which joins the alternate onto it.
		// manualLayout is true when any of the four image-position columns is non-empty, even if
		// the numbers it holds are zero. setGeometry reads form, so form must already be set.
		stateMode = num(row, 71);                                    // PGDTPB
		setScaleMode(num(row, 123));                                 // PGDIMD
		setTextFlags(num(row, 106));                                 // PGDWRP
		basePath = row.getString(36);                                // PGDPTH
		setAltImagePath(row.getString(55));                          // PGDIM2
		// image PGDIMX, PGDIMY, PGDIMW, PGDIMH; label PGDITX..PGDITH; their pixel set PGDIX2..PGDTH2
		setGeometry(
				!(row.getString(58) + row.getString(59) + row.getString(80) + row.getString(81)).isEmpty(),
				num(row, 58), num(row, 59), num(row, 80), num(row, 81),
				num(row, 82), num(row, 83), num(row, 84), num(row, 85),
				num(row, 111), num(row, 112), num(row, 113), num(row, 114),
				num(row, 115), num(row, 116), num(row, 117), num(row, 118));
	}
	
	/**
	 * Builds the image and label views and adds them image first, because attachTo finds them
	 * again by child index 0 and 1. A container created here uses form as its context; attachTo
	 * creates one with its own context before calling this.
	 */
	void createViews() {

        if (container == null) {
            container = new ControlLayout(form, form.layoutInfo, form);
        }
	    // loadImages later casts imageView according to scaleMode, so the view class chosen here
	    // must agree with the mode at load time. The zoom view allows scales from a tenth to a
	    // hundred times.
	    if (scaleMode != 5) {
	        imageView = new ImageView(form);
	    } else {
	        imageView = new ZoomImageView(form);
	        ((ZoomImageView)imageView).setMinZoom(0.1f);
	        ((ZoomImageView)imageView).setMaxZoom(100.0f);
	    }
        labelView = new TextView(form);
        labelView.setBackgroundColor(Color.TRANSPARENT);
        labelView.setIncludeFontPadding(false);
        imageView.setBackgroundColor(Color.TRANSPARENT);

		// Initial params come from the current slot of the position arrays; setBorderStyle
		// rewrites them during attachTo.
		container.addView(
			imageView,
			new AbsoluteLayout.LayoutParams(
		        form.toPixels(sizeW[form.layoutIndex], 1),
                form.toPixels(sizeH[form.layoutIndex], 2),
                form.toPixels(posX[form.layoutIndex], 1),
                form.toPixels(posY[form.layoutIndex], 2)
		    )
		);
		container.addView(
				labelView,
				new AbsoluteLayout.LayoutParams(
			        form.toPixels(labelW[form.layoutIndex], 1),
			        form.toPixels(labelH[form.layoutIndex], 2),
			        form.toPixels(labelX[form.layoutIndex], 1),
			        form.toPixels(labelY[form.layoutIndex], 2)
			    )
			);
			
	}

	/**
	 * Stores the design values in slot 0 and fills slot 1 according to
	 * CDadosCarregados.layoutMode: modes 1 and 2 scale each value through form.scaleX or scaleY,
	 * mode 3 takes the separate pixel set, and any other mode copies the design values unchanged.
	 */
	void setGeometry(
		boolean manualLayout,
		int px, int py, int sw, int sh, int lx, int ly, int lw, int lh,
		int pxPx, int pyPx, int swPx, int shPx, int lxPx, int lyPx, int lwPx, int lhPx
	){
	    this.manualLayout = manualLayout;
	    posX[0] = px;
	    posY[0] = py;
	    sizeW[0] = sw;
	    sizeH[0] = sh;
	    labelX[0] = lx;
	    labelY[0] = ly;
	    labelW[0] = lw;
	    labelH[0] = lh;

        if (CDadosCarregados.layoutMode == 1 ||
            CDadosCarregados.layoutMode == 2
            ) {
            posX[1] = form.scaleX(px);
            posY[1] = form.scaleY(py);
            sizeW[1] = form.scaleX(sw);
            sizeH[1] = form.scaleY(sh);
            labelX[1] = form.scaleX(lx);
            labelY[1] = form.scaleY(ly);
            labelW[1] = form.scaleX(lw);
            labelH[1] = form.scaleY(lh);
        } else if (CDadosCarregados.layoutMode == 3) {
            posX[1] = pxPx;
            posY[1] = pyPx;
            sizeW[1] = swPx;
            sizeH[1] = shPx;
            labelX[1] = lxPx;
            labelY[1] = lyPx;
            labelW[1] = lwPx;
            labelH[1] = lhPx;
        } else {
            posX[1] = px;
            posY[1] = py;
            sizeW[1] = sw;
            sizeH[1] = sh;
            labelX[1] = lx;
            labelY[1] = ly;
            labelW[1] = lw;
            labelH[1] = lh;
        }
	}

	/**
	 * Resolves the alternate like setImagePath does, except that the path is always normalized and
	 * only a forward slash marks it as already holding a folder. With no basePath a bare name goes
	 * under imagesFolder; with one, base and path are joined with a single separator, and the
	 * path's first character is dropped when both the base ends and the path starts with a slash.
	 */
	void setAltImagePath(String path) {
    	altImageSpec = path;
    	path = CUtil.normalizePath(path);
		if (path.equals("")) {
			altImagePath = "";   
		} else {
			if (basePath.equals("")) {
				if (path.indexOf('/') >= 0) {
					altImagePath = path;
				} else {
					altImagePath = CUtil.normalizePath(CDadosCarregados.imagesFolder + "\\" + path);
				}
			} else {
				if (CUtil.normalizePath(basePath).endsWith("/")) {
					if (CUtil.normalizePath(path).startsWith("/")) {
				    	altImagePath = basePath + CUtil.substringFrom(path, 1);   
					} else {
				    	altImagePath = basePath + path;   
					}
				} else {
					if (CUtil.normalizePath(path).startsWith("/")) {
				    	altImagePath = basePath + path;   
					} else {
						altImagePath = CUtil.normalizePath(basePath + "\\" + path);
					}
				}
			}
		}

        // loadImages changes views, so the reload goes through the form's UI handler.
        if (container != null) {
            CUtil.runOnUiThread(
                true, form.uiHandler,
                new UiTask() {
                    @Override
                    public void run() {
                        loadImages();
                    }
                }
            );
        }
	}
	
	@Override
	public void setAlignment(Alignment align) {
	    alignment = align;
	    if (labelView != null) {
	        if (align == Alignment.CENTER_LEFT) {
	            labelView.setGravity(
	                Gravity.CENTER_VERTICAL | Gravity.LEFT
                );
	        } else if (align == Alignment.CENTER) {
	            labelView.setGravity(
		            Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL
                );
		    } else if (align == Alignment.CENTER_RIGHT) {
		        labelView.setGravity(
			        Gravity.CENTER_VERTICAL | Gravity.RIGHT
                );
		    } else if (align == Alignment.TOP_LEFT) {
		        labelView.setGravity(
			        Gravity.TOP | Gravity.LEFT
                );
		    } else if (align == Alignment.TOP_CENTER) {
		        labelView.setGravity(
			        Gravity.TOP | Gravity.CENTER_HORIZONTAL
                );
		    } else if (align == Alignment.TOP_RIGHT) {
		        labelView.setGravity(
			        Gravity.TOP | Gravity.RIGHT
                );
		    } else if (align == Alignment.BOTTOM_LEFT) {
		        labelView.setGravity(
			        Gravity.BOTTOM | Gravity.LEFT
                );
		    } else if (align == Alignment.BOTTOM_CENTER) {
		        labelView.setGravity(
			        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                );
		    } else if (align == Alignment.BOTTOM_RIGHT) {
		        labelView.setGravity(
                    Gravity.BOTTOM | Gravity.RIGHT
                );
		    }
	    }
	}
	
	/**
	 * Returns a power of two for BitmapFactory, with requestSize as the target width and
	 * altRequestSize as the target height. With fitToReq the halved size is reduced only while
	 * both sides stay above the target, otherwise while either does. For a 4000x1000 image and a
	 * 500x400 target the halves are 2000x500: fit mode stops at 2 because 250 is not above 400,
	 * while the other mode goes on to 4 because 1000 is still above 500.
	 */
	public static int calcInSampleSize(
		BitmapFactory.Options bOFacS, int requestSize, int altRequestSize, boolean fitToReq
	) {
	    int heightC = 0;
	    int widthC = 0;
	    int inSampleSize = 1;
	    heightC = bOFacS.outHeight;
	    widthC = bOFacS.outWidth;
        if (fitToReq) {
	        // In fit mode an image that is not larger on both sides keeps a sample size of 1.
	        if (heightC > altRequestSize && widthC > requestSize) {
	            int halfHeight = heightC / 2;
	            int halfWidth = widthC / 2;
	            while (
		            halfHeight / inSampleSize > altRequestSize &&
		            	halfWidth / inSampleSize > requestSize
		        ) {
	                inSampleSize *= 2;
	            }
	        }
	    } else if ((heightC > altRequestSize) || (widthC > requestSize)) {
	        int halfHeight = heightC / 2;
	        int halfWidth = widthC / 2;
	        while (
                halfHeight / inSampleSize > altRequestSize ||
                	halfWidth / inSampleSize > requestSize
            ) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}

	@Override
	public void setHeight(int vl) {
		// super stores the new height, which is read back in form units from the current geometry.
		// sizeH and labelH are first set to the full height; setBorderStyle right after shrinks
		// them by the border margins, unless manualLayout is set, in which case the full height
		// stays.
		super.setHeight(vl);
	
		int hUrs = geometries[form.layoutIndex].getHeight();
	
    	if (container != null) {
        	AbsoluteLayout.LayoutParams lp =
                	(AbsoluteLayout.LayoutParams) container.getLayoutParams();
            lp.height = form.toPixels(hUrs, 2);
            container.setLayoutParams(lp);
    	}
		
    	sizeH[form.layoutIndex] =
    		labelH[form.layoutIndex] = hUrs;
    	// The number of wrapped lines follows the new height.
    	updateLineLimit();
		
        setBorderStyle(borderStyle);
        // The bitmaps are decoded and composed at the image area's size, so they are rebuilt for
        // the new height.
        loadImages();
	}

	@Override
	public void setTextColor(String color) {
		textColor = color;
        if (labelView != null) {
            labelView.setTextColor(CUtil.parseColor(color, form.resolveContext));
        }
	}

	@Override
	public void setImagePath(String path) {
    	imageSpec = path;
        if (path.indexOf("://") < 0 || CUtil.left(path, 7).equalsIgnoreCase("file://")) {
            path = CUtil.normalizePath(path);
        }
		if (path.equals("")) {
			imagePath = "";   
		} else {
			if (basePath.equals("")) {
				if (path.indexOf('\\') >= 0 || path.indexOf('/') >= 0) {
					imagePath = path;
				} else {
                    imagePath = CUtil.normalizePath(CDadosCarregados.imagesFolder + "\\" + path);
				}
			} else {
				if (CUtil.normalizePath(basePath).endsWith("/")) {
					if (CUtil.normalizePath(path).startsWith("/")) {
				    	imagePath = basePath + CUtil.substringFrom(path, 1);
					} else {
				    	imagePath = basePath + path;   
					}
				} else {
					if (CUtil.normalizePath(path).startsWith("/")) {
				    	imagePath = basePath + path;   
					} else {
						imagePath = CUtil.normalizePath(basePath + "\\" + path);
					}
				}
			}
		}
        if (container != null) {
        	CUtil.runOnUiThread(
            	true,
            	form.uiHandler,
            	new UiTask() {
                	@Override
                	public void run() {
                		loadImages();
                	}
            	}
        	);
		}
	}

    /**
     * Width counterpart of setHeight. The line limit is not recomputed because it depends only
     * on the height.
     */
    @Override
    public void setWidth(int vl) {
		super.setWidth(vl);
		
		int vrs = geometries[form.layoutIndex].getWidth();
		
    	if (container != null) {
        	AbsoluteLayout.LayoutParams lp =
                	(AbsoluteLayout.LayoutParams) container.getLayoutParams();
        	lp.width = form.toPixels(vrs, 1);
            container.setLayoutParams(lp);
    	}
    	
    	// As in setHeight, setBorderStyle below trims these full-width values when the layout is
    	// not manual; the line limit is left alone.
    	sizeW[form.layoutIndex] =
    		labelW[form.layoutIndex] = vrs;

        setBorderStyle(borderStyle);
        loadImages();
    }
    
	@Override
	public void setX(int vl) {
        super.setX(vl);
        
        int vlUrs = geometries[form.layoutIndex].getX();
        
        if (container != null) {
            AbsoluteLayout.LayoutParams lp =
                    (AbsoluteLayout.LayoutParams) container.getLayoutParams();
            lp.x = form.toPixels(vlUrs, 1);
            container.setLayoutParams(lp);
        }
	}
	
	@Override
	public void setY(int vl) {
        super.setY(vl);
        
        int vlUrs = geometries[form.layoutIndex].getY();
        
        if (container != null) {
            AbsoluteLayout.LayoutParams lp =
                    (AbsoluteLayout.LayoutParams) container.getLayoutParams();
            lp.y = form.toPixels(vlUrs, 2);
            container.setLayoutParams(lp);
        }
	}
	
	@Override
	public void applyTextStyle() {
        if (labelView != null) {
            CUtil.applyTextStyle(
            	form,
                labelView,
            	fontName, fontSizes[form.layoutIndex], fontStyle, form.resolveContext
            );
        }
		updateLineLimit();
	}
	
    @Override
    public void setVisible(boolean visibility) {
        if (container != null) {
        	container.setVisibility(
                (visibility?View.VISIBLE:View.INVISIBLE)
        	);
        }
    }
    
    /**
     * Entry point for every image refresh, run on the calling thread. The counter is raised even
     * when detached, which makes any running ImageLoadTask or queued ReloadCallback stale. Any
     * exception or out-of-memory error is caught at the end, leaving whatever the view already
     * showed.
     */
    void loadImages() {
    
        final int requestId = requestCounter.incrementAndGet();
    
        if (container != null) {
        	// Paths go through PathResolver with the form's context; the alternate is resolved
        	// only when one is set, so altPath stays empty otherwise.
        	String path = PathResolver.resolve(
        	    imagePath, form.resolveContext
            );
        	
        	String altPath = "";
        	if (!altImagePath.isEmpty()) {
        		altPath = PathResolver.resolve(
            	    altImagePath, form.resolveContext
                );        		
        	}
        	
        	boolean isExternal =
        			imagePath.toLowerCase().startsWith("http://") ||
        				imagePath.toLowerCase().startsWith("https://");
        	
        	// Decides whether modes 2 to 4 go through Picasso or decode the
        	// bitmaps on this thread.
        	boolean mayLoadExternal =
        			session.usesImageLoader() || isExternal;
        	
            try {
            	if (scaleMode == 5) {
            		// Any scheme other than file and content counts as remote. The task downloads,
            		// writes the local path into imagePath and posts ReloadCallback, which calls
            		// this method again; that second pass takes the local branch below.
            		if (path.indexOf("://") >= 0 && !CUtil.left(path, 7).equalsIgnoreCase("file://") &&
        					!CUtil.left(path, 10).equalsIgnoreCase("content://")
        				) {
            			// Remote images are downloaded on a background thread
            			Thread loadTask = new Thread(
		            		new ImageLoadTask(this, requestId, path, altPath)
	            		);
            			loadTask.start();
            			return;
        			} else {
        				// In stateMode 3 the alternate is kept for the pressed state, so only the
        				// other modes use it in place of a missing main file.
        				if (stateMode != 3 && !altImagePath.isEmpty() &&
        					!CUtil.fileExists(path)
        				) {
        					path = altPath;
        				}
            			File imageFile = new File(path);

               			ZoomImageView ziv = (ZoomImageView)imageView;
               			// Images with an EXIF rotation are decoded and rotated, others are loaded from the file or content URI
               			boolean rotated = false;
            			try {
            				Matrix matrix = null;
                    		// Any exception or out-of-memory error while reading or rotating
                    		// leaves rotated false, so the plain URI load below still runs.
                    		ExifInterface exif = new ExifInterface(path);
                    		int orientation = exif.getAttributeInt (
                    				ExifInterface.TAG_ORIENTATION,
                    				ExifInterface.ORIENTATION_UNDEFINED
                				);
                    		// Only the 90, 180 and 270 rotations build a matrix; other orientation
                    		// values fall through to the plain load. The matrix is not applied to
                    		// anything: it only signals that CUtil.rotateByExif should rotate a
                    		// full-size decode.
                    		switch(orientation) {
                    		case ExifInterface.ORIENTATION_NORMAL:
                       			break;
                       		case ExifInterface.ORIENTATION_ROTATE_270:
                       			matrix = new Matrix();
                       			matrix.postRotate(270);
                       			break;
                       		case ExifInterface.ORIENTATION_ROTATE_90:
                           		matrix = new Matrix();
                           		matrix.postRotate(90);
                           		break;
                       		case ExifInterface.ORIENTATION_ROTATE_180:
                           		matrix = new Matrix();
                           		matrix.postRotate(180);
                           		break;
                    		}
                    		if (matrix != null) {
                                ziv.setImageBitmap(
                                		CUtil.rotateByExif(
                                			decodeBitmap(path), path, form
                            			)
                            		);
                                rotated = true;
                    		}
	            		} catch (Exception ex) {
	            		} catch (OutOfMemoryError ome) {
	            		}
                    	if (!rotated) {
                			// Content paths are parsed as URIs; anything else is opened as a file.
                			ziv.setImageURI(
                				CUtil.startsWithIgnoreCase(path, "content://") ?
                				Uri.parse(path) : Uri.fromFile(imageFile)
                			);
                		}
                    	
            			ziv.resetZoom();
	            		ziv.setZoom(
        					ziv.getCurrentZoom()
                    	);
        			}
               	} else if (stateMode != 3 && (
               			scaleMode == 2 ||
            				scaleMode == 3 ||
            				scaleMode == 4
            		) && mayLoadExternal) {
        			// Modes 2 to 4 through Picasso, only when stateMode isn't 3, because
        			// the pressed image needs the StateListDrawable built in the last branch. A
        			// background left by an earlier pass of that branch is cleared first.
        			this.imageView.setBackgroundDrawable(null);
                
        			// Scale modes map to FIT_XY, FIT_CENTER and CENTER; the Picasso requests below
        			// match them with fit(), fit().centerInside() and no resize.
        			ImageView iv = (ImageView)this.imageView;
        			if (scaleMode == 2) {
    					iv.setScaleType(ImageView.ScaleType.FIT_XY);
    				} else if (scaleMode == 3) {
    					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    				} else if (scaleMode == 4) {
    					iv.setScaleType(ImageView.ScaleType.CENTER);
    				}
                
    				if (path.indexOf("://") < 0) {
    					path = "file://" + path;
    				}
                
    				final String fixedAltPath;
    				if (!altImagePath.isEmpty()) {
    					if (altPath.indexOf("://") < 0) {
    						altPath = "file://" + altPath;
    					}
    					fixedAltPath = altPath;
    				} else {
    					fixedAltPath = "";
    				}

    				if (scaleMode == 2) {  
            			// Local files outside a .KUR/ folder skip Picasso's memory and network
            			// caches for both reading and storing, so each load reads the file again;
            			// .KUR/ paths and http or https images use Picasso's default caching.
            			if (!imagePath.contains(".KUR/") && !isExternal) {
							Picasso.with(form).load(path).
								fit().
								memoryPolicy(
									MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE
								).
								networkPolicy(
									NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE
								).
								noFade().into(
                            		iv, new Callback() {
                            			@Override
                        				public void onSuccess() {
                        				}
                            			@Override
                        				public void onError() {
                            				// On failure the alternate is loaded with the same
                            				// options and no callback, so a failing alternate ends
                            				// the attempt. The same pattern repeats in each mode
                            				// below.
                            				if (!altImagePath.isEmpty()) {
                            					Picasso.with(form).load(
                            							fixedAltPath
                        							).
                            						fit().
                            						memoryPolicy(
                            							MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE
                        							).
                            						networkPolicy(
                            							NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE
                        							).
                            						noFade().into(
                                						iv
                            						);
                            				}
                        				}
                    				}
                    			);
						} else {
							Picasso.with(form).load(path).
								fit().
								noFade().into(
                            		iv, new Callback() {
                            			@Override
                        				public void onSuccess() {
                        				}
                            			@Override
                        				public void onError() {
                            				if (!altImagePath.isEmpty()) {
                            					Picasso.with(form).load(
                            							fixedAltPath
                        							).
                            						fit().
                            						noFade().into(
                                						iv
                            						);
                            				}
                        				}
                    				}
                    			);
						}
    				} else if (scaleMode == 3) {
            			// fit() resizes to the view and centerInside() keeps the aspect ratio,
            			// matching FIT_CENTER.
            			if (!imagePath.contains(".KUR/") && !isExternal) {
							Picasso.with(form).load(path).
								fit().
								centerInside().
								memoryPolicy(
									MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE
								).
								networkPolicy(
									NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE
								).
								noFade().into(
                            		iv, new Callback() {
                            			@Override
                        				public void onSuccess() {
                        				}
                            			@Override
                        				public void onError() {
                            				if (!altImagePath.isEmpty()) {
                            					Picasso.with(form).load(
                            							fixedAltPath
                        							).
                            						fit().
                            						centerInside().
                            						memoryPolicy(
                            							MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE
                        							).
                            						networkPolicy(
                            							NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE
                        							).
                            						noFade().into(
                                						iv
                            						);
                            				}
                        				}
                    				}
                    			);
						} else {
							Picasso.with(form).load(path).
								fit().
								centerInside().
								noFade().into(
                            		iv, new Callback() {
                            			@Override
                        				public void onSuccess() {
                        				}
                            			@Override
                        				public void onError() {
                            				if (!altImagePath.isEmpty()) {
                            					Picasso.with(form).load(
                            							fixedAltPath
                        							).
                            						fit().
                            						centerInside().
                            						noFade().into(
                                						iv
                            						);
                            				}
                        				}
                    				}
                    			);
						}
    				} else if (scaleMode == 4) {
            			// Without fit() Picasso keeps the image's own size, which the CENTER scale
            			// type then centers in the view.
            			if (!imagePath.contains(".KUR/") && !isExternal) {
							Picasso.with(form).load(path).
								memoryPolicy(
    								MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE
								).
								networkPolicy(
									NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE
								).
    							noFade().into(
            						iv, new Callback() {
            							@Override
                        				public void onSuccess() {
                        				}
            							@Override
                        				public void onError() {
                            				if (!altImagePath.isEmpty()) {
                            					Picasso.with(form).load(
                            							fixedAltPath
														).
                            						memoryPolicy(
                            							MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE
                        							).
                            						networkPolicy(
                            							NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE
                        							).
                            						noFade().into(
                            							iv
                        							);
                            				}
                        				}
            						}
								);
						} else {
							Picasso.with(form).load(path).
								noFade().into(
            						iv, new Callback() {
            							@Override
                        				public void onSuccess() {
                        				}
            							@Override
                        				public void onError() {
                            				if (!altImagePath.isEmpty()) {
                            					Picasso.with(form).load(
                            							fixedAltPath
														).
                            						noFade().into(
                            							iv
                        							);
                            				}
                        				}
            						}
								);
						}
    				}
                } else {
                	// Without Picasso, a remote image is downloaded on this thread. An
                	// empty result means the download failed. Unless stateMode is 3, the alternate
                	// replaces it, downloaded too if it is remote.
                	if (path.indexOf("://") >= 0 && !CUtil.left(path, 7).equalsIgnoreCase("file://") &&
        					!CUtil.left(path, 10).equalsIgnoreCase("content://")
        				) {
                		// imagePath keeps the result, even an empty one, so later reloads read the
                		// downloaded file instead of fetching it again.
                		path = CUtil.downloadFile(
                				path, true
            				);

                		if (path.isEmpty() && stateMode != 3 &&
                			!altImagePath.isEmpty()
                		) {
                			if (altPath.indexOf("://") >= 0 && !CUtil.left(altPath, 7).equalsIgnoreCase("file://") &&
                					!CUtil.left(altPath, 10).equalsIgnoreCase("content://")
                				) {
                				path = CUtil.downloadFile(
                						altPath, true
                					);
                			} else {
                				path = altPath;
                			}
                		}

                		imagePath = path;
                	} else {
                		// As in the zoom branch, a missing local main file is replaced by the
                		// alternate unless stateMode is 3.
                		if (stateMode != 3 && !altImagePath.isEmpty() &&
            				!CUtil.fileExists(path)
            			) {
            				path = altPath;
            			}
                	}
                	
                    ((ImageView)imageView).setImageDrawable(null);
                    
                    // The image is shown as the view's background through this state list, which
                    // is why the foreground left by the Picasso branch was cleared above.
                    // The pressed entry must be added before WILD_CARD because the first matching
                    // state wins; a wildcard added first would hide the pressed image.
                    StateListDrawable stateDrawable = new StateListDrawable();  
                    // The main image is decoded near the image area's pixel size with fitToReq
                    // true, then stretched, since a BitmapDrawable used as background fills the
                    // view's bounds.
                    if (scaleMode == 2) {
                    	final float wKp = form.toPixels(sizeW[form.layoutIndex], 1);
            			final float hAp = form.toPixels(sizeH[form.layoutIndex], 2);
                    	
                    	Bitmap bm = null;
                    	Bitmap bmAltScaled = null;

                    	try {
                			bm = CUtil.rotateByExif(
	                			decodeSampled(
	                				path,
	                				(int)wKp,
	                				(int)hAp,
                                    true
	                			),
	                			path, form
                			);
                		} catch (Exception ex) {
                		} catch (OutOfMemoryError ome) {
                		}
                		
						// The pressed image is added only in stateMode 3. Its decode is outside
						// the inner try, so an exception here goes to the outer catch and the
						// background is not replaced.
						if (!altImagePath.equals("") && stateMode == 3 &&
							scaleMode != 5
						) {
							bmAltScaled = CUtil.rotateByExif(
									decodeSampled(
										altPath,
										(int)wKp,
										(int)hAp,
	                                    true
	                                ),
									altPath, form
								);
							stateDrawable.addState(
									new int[]{ 
											android.R.attr.state_pressed
										},
									new BitmapDrawable(bmAltScaled)
								);
						}
							
						// Without a decoded main image there is no wildcard entry, so outside the
						// pressed state the background shows nothing.
						if (bm != null) {
                			stateDrawable.addState(
                					StateSet.WILD_CARD,  
                					new BitmapDrawable(bm)
                				);
                		}
                        
                        this.imageView.setBackgroundDrawable(
                        	stateDrawable
                        );
                    } else if (scaleMode == 3) {
                    	// fitToReq false subsamples while either side is larger than the area, so
                    	// the decoded bitmap can be smaller than the area and is scaled up when
                    	// drawn.
                    	final float wKp = form.toPixels(sizeW[form.layoutIndex], 1);
            			final float hAp = form.toPixels(sizeH[form.layoutIndex], 2);
                    	
                    	Bitmap bm = null;
                    	Bitmap bmResult = null;
                    	
                    	try {
                			bm = CUtil.rotateByExif(
                				decodeSampled(
	                				path,
	                				(int)wKp,
	                				(int)hAp,
                                    false
                				),
                				path, form
                			);
                		} catch (Exception ex) {
                		} catch (OutOfMemoryError ome) {
                		}
                    	
                    	float scale;
                    	float scaleW;
                    	float scaleH;
                    	float bmWKp;
                    	float bmHkP;
                    	float left;
                    	float top;
                    	// For a 300x200 pixel area and a 600x300 bitmap, scaleW is 0.5 and scaleH
                    	// about 0.67, so the scale is 0.5, giving 300x150 drawn at left 0 and top
                    	// 25.
                    	if (bm != null) {
                    		// Scale to fit and center on the background colour
                    		scaleW = wKp / bm.getWidth();
                    		scaleH = hAp / bm.getHeight();
                    		scale = Math.min(scaleW, scaleH);
                    		bmWKp = bm.getWidth() * scale;
                    		bmHkP = bm.getHeight() * scale;
                    		
                    		left = (form.toPixels(sizeW[form.layoutIndex], 1) - bmWKp) / 2.0f;
                    		top = (form.toPixels(sizeH[form.layoutIndex], 2) - bmHkP) / 2.0f;
                    		RectF target = new RectF(
                    				left,
                    				top,
                    				left + bmWKp,
                    				top + bmHkP
                    		);
                    	
	            			// Composed onto a view-sized bitmap filled with backgroundColor, so
	            			// the bars around the image take that colour. setBackColor
	            			// reloads for this reason.
	            			Bitmap compBm = Bitmap.createBitmap(
	                			form.toPixels(sizeW[form.layoutIndex], 1),
	                			form.toPixels(sizeH[form.layoutIndex], 2),
	                			Bitmap.Config.ARGB_8888
	                		);
	            			compBm.eraseColor(
	            					CUtil.parseColor(
                        				backgroundColor,
                        				form.resolveContext
									)
								);
	            			Canvas canvas4CompBm = new Canvas(compBm);
	            			canvas4CompBm.drawBitmap(
                    				bm,
                    				null,
                    				target,  
                    				CDadosCarregados.bitmapPaint
	            		 	);
	            			bmResult = compBm;
                    	} else {
                    		// bm is null here, so no wildcard entry is added below.
                    		bmResult = bm;
                    	}
                    		
						if (!altImagePath.equals("") && stateMode == 3 &&
							scaleMode != 5
						) {
							Bitmap bmAlt = CUtil.rotateByExif(
									decodeSampled(
										altPath,
										(int)wKp,
										(int)hAp,
	                                    false
	                                ),
									altPath, form
								);
						// A missing pressed image leaves the default image shown.
						if (bmAlt != null) {
							// The alternate is fitted and centered with the same arithmetic as the
							// main image, on its own bitmap filled with the background colour.
							scaleW = wKp / bmAlt.getWidth();
                    		scaleH = hAp / bmAlt.getHeight();
                    		scale = Math.min(scaleW, scaleH);
                    		bmWKp = bmAlt.getWidth() * scale;
                    		bmHkP = bmAlt.getHeight() * scale;
                    		
                    		left = (form.toPixels(sizeW[form.layoutIndex], 1) - bmWKp) / 2.0f;
                    		top = (form.toPixels(sizeH[form.layoutIndex], 2) - bmHkP) / 2.0f;
                    		RectF target = new RectF(
                    				left,
                    				top,
                    				left + bmWKp,
                    				top + bmHkP
                		    );
		                	
                    		Bitmap compBm = Bitmap.createBitmap(
	                			form.toPixels(sizeW[form.layoutIndex], 1),
	                			form.toPixels(sizeH[form.layoutIndex], 2),
	                			Bitmap.Config.ARGB_8888
	                		);
                    		compBm.eraseColor(
                				CUtil.parseColor(
            						backgroundColor,
            						form.resolveContext
                    			)
							);
                    		Canvas canvas4CompBm = new Canvas(compBm);
	                    	canvas4CompBm.drawBitmap(
	                    			bmAlt,
	                    			null,
	                    			target,  
	                    			CDadosCarregados.bitmapPaint
	                    	);
							stateDrawable.addState(
	            		 			new int[]{ 
                			   			android.R.attr.state_pressed
        		            		},
        		                new BitmapDrawable(compBm)
							);
						}
						}
							
						if (bmResult != null) {
                			stateDrawable.addState(
                					StateSet.WILD_CARD,  
                					new BitmapDrawable(bmResult)
                				);
                		}
                        
                        this.imageView.setBackgroundDrawable(  
                        	stateDrawable 
                        );
                    }	else if (scaleMode == 4) {
                    	// Decoded at full size without sampling, because this mode shows the image
                    	// unscaled.
                    	Bitmap bm = null;
                    	Bitmap bmShifted = null;
                    	Bitmap bmResult = null;
                    	
                    	try {
                			bm = CUtil.rotateByExif(
                				decodeBitmap(
                					path
                				),
                				path, form
                			);
                		} catch (Exception ex) {
                		} catch (OutOfMemoryError ome) {
                		}

						final float dx;
						final float dy;
						// The offsets use integer division before widening to float, so a
						// 201-pixel area and a 100-pixel image give 50. An image larger than the
						// area gets a negative offset and is cropped equally on both sides, e.g.
						// 300 pixels in 200 gives -50.
						if (bm != null) {
							// Center the unscaled image on the background colour
                    		dx = 
                            	(form.toPixels(sizeW[form.layoutIndex], 1) - bm.getWidth()) / 2;
                    		dy = 
                            	(form.toPixels(sizeH[form.layoutIndex], 2) - bm.getHeight()) / 2;
	            			bmShifted = Bitmap.createBitmap(
	                			form.toPixels(sizeW[form.layoutIndex], 1),
	                			form.toPixels(sizeH[form.layoutIndex], 2),
	                			Bitmap.Config.ARGB_8888
	                		);
                    		bmShifted.eraseColor(
                    				CUtil.parseColor(
                    					backgroundColor,
                    					form.resolveContext
                    				)
               			    	);
	            			Canvas canvas4BmShifted = new Canvas(bmShifted);
	                    	canvas4BmShifted.drawBitmap(
	                    			bm,
	                    			dx,
	                    			dy,  
	                    			CDadosCarregados.bitmapPaint
	                    	);
	                    	bmResult = bmShifted;
                    	} else {
                    		bmResult = bm;
                    	}
                    		
						if (!altImagePath.equals("") && stateMode == 3 &&
							scaleMode != 5
						) {
							Bitmap bmAlt = CUtil.rotateByExif(
									decodeBitmap(
										altPath
	                                ),
									altPath, form
								);
						if (bmAlt != null) {
                    		bmShifted = Bitmap.createBitmap(
	                			form.toPixels(sizeW[form.layoutIndex], 1),
	                			form.toPixels(sizeH[form.layoutIndex], 2),
	                			Bitmap.Config.ARGB_8888
	                		);
	                    	bmShifted.eraseColor(
	                    			CUtil.parseColor(
	                    				backgroundColor,
	                    				form.resolveContext
	                    			)
               			    	);
	                    	// Same centering for the alternate, computed from its own size.
	                    	int altDx =
	                    			(form.toPixels(sizeW[form.layoutIndex], 1) - bmAlt.getWidth()) / 2;
        			    	int altDy =
        			    			(form.toPixels(sizeH[form.layoutIndex], 2) - bmAlt.getHeight()) / 2;
	                		Canvas canvas4BmShifted = new Canvas(bmShifted);
	                		canvas4BmShifted.drawBitmap(
	                    			bmAlt,
	                    			altDx,
	                    			altDy,
	                    			CDadosCarregados.bitmapPaint
	                    	);
							stateDrawable.addState(
	            		 			new int[]{ 
                			   			android.R.attr.state_pressed
        		            		},
        		                new BitmapDrawable(bmShifted)
							);
						}
						}
							
						if (bmResult != null) {
                			stateDrawable.addState(
                					StateSet.WILD_CARD,  
                					new BitmapDrawable(bmResult)
                				);
                		}
                        
                        this.imageView.setBackgroundDrawable(  
                        	stateDrawable 
                        );
					} else {
	                    // Reached for any scaleMode other than 2 to 5, and for 2 to 4 when Picasso
	                    // is not used.
	                    Bitmap bm = null;
	                    Bitmap bmResult = null;
	                    Bitmap bmAltShifted = null;
	                    
            			try {
                			bm = CUtil.rotateByExif(
                				decodeBitmap(
                					path
                				),
                				path, form
                			);
                		} catch (Exception ex) {
                		} catch (OutOfMemoryError ome) {
                		}
            			// The image is drawn unscaled at 0,0, so anything beyond the area is cut
            			// off on the right and bottom.
            			if (bm != null) {
            				// Draw the unscaled image at the top left on the background colour
                    		bmAltShifted = Bitmap.createBitmap(
        	                	form.toPixels(sizeW[form.layoutIndex], 1),
        	                	form.toPixels(sizeH[form.layoutIndex], 2),
        	                	Bitmap.Config.ARGB_8888
                    	    );
                    	    bmAltShifted.eraseColor(
                    			CUtil.parseColor(
                    				backgroundColor,
                    				form.resolveContext
                    	    	)
                    		);
	            			Canvas canvas4BismShifted = new Canvas(bmAltShifted);
	                    	canvas4BismShifted.drawBitmap(
	                    			bm,
                    				0,
                    				0,
	                    			CDadosCarregados.bitmapPaint
	                    	);
	                    	bmResult = bmAltShifted;
            			} else {
            				bmResult = null;
            			}
                    		
						if (!altImagePath.equals("") && stateMode == 3 &&
							scaleMode != 5
						) {
							Bitmap bmAlt = CUtil.rotateByExif(
									decodeBitmap(
										altPath
	                                ),
									altPath, form
								);
						if (bmAlt != null) {
                    		// Reassigning bmAltShifted does not affect bmResult, which still
                    		// refers to the main image's composite.
                    		bmAltShifted = Bitmap.createBitmap(
	                			form.toPixels(sizeW[form.layoutIndex], 1),
	                			form.toPixels(sizeH[form.layoutIndex], 2),
	                			Bitmap.Config.ARGB_8888
	                		);
                    		bmAltShifted.eraseColor(
                    			CUtil.parseColor(
                    				backgroundColor,
       	                			form.resolveContext
                    			)
               			    );
	                		Canvas canvas4BmAltShifted = new Canvas(bmAltShifted);
	                    	canvas4BmAltShifted.drawBitmap(
	                    			bmAlt,
	                    			0,
	                    			0,
	                    			CDadosCarregados.bitmapPaint
	                    	);
							stateDrawable.addState(
                			   	new int[]{  
                			   		android.R.attr.state_pressed
        		            	},
        		                new BitmapDrawable(bmAltShifted)
							);
						}
						}
							
						if (bmResult != null) {
                			stateDrawable.addState(
                				StateSet.WILD_CARD,  
                				new BitmapDrawable(bmResult)
                			);
                		}
                        
                        this.imageView.setBackgroundDrawable(  
                        	stateDrawable 
                        );
					}
                }
            } catch (Exception ex) {
            } catch (OutOfMemoryError ome) {
            }
        }
    }

    /**
     * Only stores the mode; the view class is chosen in createViews, so the mode has to be set
     * before attaching.
     */
    public void setScaleMode(int mode) {
        this.scaleMode = mode;
    }

    /**
     * Bit 1 turns horizontal scrolling off so the text can wrap; bit 2 adds an ellipsis at the
     * end. Flags 3 sets both. The flags are stored even when detached, and attachTo replays them.
     */
    public void setTextFlags(int flags) {
        textFlags = flags;
        if (this.labelView != null) {
            if ((textFlags & 1) == 1) {
                labelView.setHorizontallyScrolling(false);
            } else {
            	labelView.setHorizontallyScrolling(true);
            }
            if ((textFlags & 2) == 2) {
            	labelView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
            	labelView.setEllipsize(null);
            }
            updateLineLimit();
        }
    }

    /**
     * Applies only with wrapping on. The line count is the control's whole height in pixels, not
     * labelH, divided by the label's line height, and is at least 1: 100 pixels with 24-pixel
     * lines gives 4 lines.
     */
    void updateLineLimit() {
    	if (labelView != null &&
    			((textFlags & 1) == 1)
    	) {
    		int lineHeightPx = labelView.getLineHeight();
    		if (lineHeightPx == 0) {
    			// Avoids a division by zero
    			lineHeightPx = 1;
    		}
    		int linesToShow = form.toPixels(getHeightUnits(), 2) / lineHeightPx;
    		if (linesToShow > 0) {
    			labelView.setLines(
    					linesToShow
					);
    		} else {
    			labelView.setLines(1);
    		}
    	}
    }
    
    /**
     * Decodes in two passes: bounds only, to choose inSampleSize through calcInSampleSize, then
     * the pixels with that sample size. Content URIs are opened twice through the form's
     * ContentResolver, because the first stream is read and closed by the bounds pass.
     */
    public Bitmap decodeSampled(
    	String fileName, int requestSize, int altRequestSize, boolean fitToReq
	) {
    	InputStream iC =  null;
		
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
    	if (CUtil.startsWithIgnoreCase(fileName, "content://")) {
    		try {
    			iC = form.getContentResolver().openInputStream(Uri.parse(fileName));
                BitmapFactory.decodeStream(iC, null, options);
            } catch (Exception ex) {
        	}
	    	// The stream from the bounds pass is closed whether or not decoding succeeded.
	    	if (iC != null) {
	    		try {
	    			iC.close();
	    		} catch (Exception ex) {
	    		}
	    	}
    	} else {
    		BitmapFactory.decodeFile(fileName, options);
        }
        options.inSampleSize =
        	calcInSampleSize(
	    		options, requestSize, altRequestSize, fitToReq
			);
        // Must be reset, or the second pass would again return only bounds.
        options.inJustDecodeBounds = false;
        
        iC = null;
        if (CUtil.startsWithIgnoreCase(fileName, "content://")) {
	        try {
	        	iC = form.getContentResolver().openInputStream(Uri.parse(fileName));
	            Bitmap bm = BitmapFactory.decodeStream(iC, null, options);
	            if (iC != null) {
                    iC.close();
                }
                return bm;  
	        } catch (Exception ex) {
                // After a failed content decode control falls through to decodeFile with the same
                // name and options.
                if (iC != null) {
                    try {
                        iC.close();
                    } catch (Exception closeEx) {
                    }
                } 
            }
        }
        return BitmapFactory.decodeFile(fileName, options);
    }
    
    /**
     * Full-size decode without sampling; content URIs are read through the ContentResolver, and a
     * failed content read falls through to decodeFile, as in decodeSampled.
     */
    public Bitmap decodeBitmap(
        	String fileName
    	) {
        if (CUtil.startsWithIgnoreCase(fileName, "content://"))  {
        	InputStream iC =  null;
	        try {
	        	iC = form.getContentResolver().openInputStream(Uri.parse(fileName));
	            Bitmap bm = BitmapFactory.decodeStream(iC);
	            if (iC != null) {
                    iC.close();
                }
	            return bm;  
	        } catch (Exception ex) {
                if (iC != null) {
                    try {
                        iC.close();
                    } catch (Exception closeEx) {
                    }
                }
            }
        }
        return BitmapFactory.decodeFile(fileName);
    }

	@Override
	public void parseEvents(String xOptions) {
		// Both flags start false, so an empty option string turns off click and long click.
		clickEnabled = false;
		longClickEnabled = false;
    	if (!xOptions.equals("")) {
			// Tokens are split on CDadosCarregados.tokenSeparator and compared case-insensitively:
			// X1 turns on click, X18 long click, and other tokens are ignored. The flags take
			// effect at the next attachTo.
			CMyToken t = new CMyToken(
					xOptions, CDadosCarregados.tokenSeparator
				);
        	while (t.HasTokens()) {
        		String thisWord = t.GetNextToken();
        		if (thisWord.equalsIgnoreCase("X1")) {  // click
            		clickEnabled = true;
            		continue;
            	}
        		if (thisWord.equalsIgnoreCase("X18")) {  // long click
            		longClickEnabled = true;
            	}
    		}
    	}
	}
	
    /**
     * Needs an attached container; attachTo calls it with the insertion index before adding the
     * view.
     */
    public void setViewId(int id) {
        viewId = id;
        container.setId(id);
    }

	/**
	 * Attaches to new views, or to existingView when given; that must be a container built by
	 * createViews with the same scaleMode. Any previous attachment is detached first. Stored state
	 * is then replayed. Images load once, in setBackColor, after setBorderStyle has laid
	 * out the image area.
	 */
	@Override
	public boolean attachTo(
		AbsoluteLayout parentViewGroup, 
		int index,
		Context ct, View existingView
	) {
		if (container != null) {
			// detach removes listeners and Picasso requests from the old views before they are
			// replaced.
			detach();
		}
		if (existingView == null) {
			container = new ControlLayout(form, form.layoutInfo, ct);
			createViews();
		} else {
			container = (ControlLayout)existingView;
			if (scaleMode == 5) {
				// Child order follows createViews: image at index 0, label at index 1.
				imageView = (ZoomImageView)container.getChildAt(0);
			} else {
				imageView = (ImageView)container.getChildAt(0);
			}
    		labelView = (TextView)container.getChildAt(1);
		}
		
		container.setFocusable(true);
		
		// Replays the stored text settings onto the label; textFlags goes before applyTextStyle,
		// whose line limit depends on the wrap bit.
		setFontStyle(defaultFontStyle);
		setAlignment(alignment);
		setTextFlags(this.textFlags);
		setEnabled(enabled);
		setTextColor(textColor);
		applyTextStyle();
		
		// Paths are set without a container so that no image load is queued yet
		ControlLayout containerBackup = container;
		container = null;
		
		setImagePath(imageSpec);
		setAltImagePath(altImageSpec);
		
		container = containerBackup;
		
		// The text is posted to the label on the UI thread.
		setText(text);
		
		setBorderStyle(borderStyle);
		
		setBackColor(backgroundColor);
		
		setValue(value);
		
		if (existingView == null) {
	    	// The insertion index also serves as the view id.
	    	setViewId(index);  
			parentViewGroup.addView(
    			getView(),
    			index,
    			new AbsoluteLayout.LayoutParams(
                	form.toPixels(geometries[form.layoutIndex].getWidth(), 1),
                	form.toPixels(geometries[form.layoutIndex].getHeight(), 2),
                	form.toPixels(geometries[form.layoutIndex].getLeft(), 1),
                	form.toPixels(geometries[form.layoutIndex].getTop(), 2)
            	)
			);
		} else {
            // A reused container's existing layout params are updated in place for the current
            // layout slot.
            AbsoluteLayout.LayoutParams lp = 
                    (AbsoluteLayout.LayoutParams)container.getLayoutParams();
            lp.x = form.toPixels(geometries[form.layoutIndex].getLeft(), 1); 
            lp.y = form.toPixels(geometries[form.layoutIndex].getTop(), 2);
            lp.width = form.toPixels(geometries[form.layoutIndex].getWidth(), 1);
            lp.height = form.toPixels(geometries[form.layoutIndex].getHeight(), 2);
            container.setLayoutParams(lp);
		}

    	// Inside a list (session.parentList set), a control with no events has its views made
    	// non-clickable, so they do not take the taps.
    	if (!clickEnabled && !longClickEnabled && session.parentList != null) {
    		container.setClickable(false);
    		imageView.setClickable(false);
    		labelView.setClickable(false);
    	}

    	// The container and the image view get the same handler, so a tap on either sends X1;
    	// enabled and form.locked are read when the tap happens.
    	if (clickEnabled) {
			container.setOnClickListener(
		    	new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
						if (enabled && !form.locked) {
							new EventSender(new Handler(), form)
								.sendEvent(
						     	form.formId, controlName,
                    	    	"X1"
                        	);
                    	}
					}
				}
			);
			imageView.setOnClickListener(
		    	new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
						if (enabled && !form.locked) {
							new EventSender(new Handler(), form)
								.sendEvent(
					    		form.formId, controlName,
                        	    "X1"
                        	);
 	                   }
					}
				}
			);
    	}

    	if (longClickEnabled) {
			// A long press makes this the form's current control even when disabled, but sends X18
			// only when enabled. Returning true consumes the press, so no click follows it.
			container.setOnLongClickListener(
		    	new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!form.locked) {
							form.setCurrentControl(ImageTextControl.this);
							if (enabled) {
								new EventSender(new Handler(), form)
									.sendEvent(
									form.formId, controlName,
	                        	    "X18"
	                        	);
							}
		                }
               		 	return true;
               		}
				}
			);
			imageView.setOnLongClickListener(
		    	new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!form.locked) {
							form.setCurrentControl(ImageTextControl.this);
							if (enabled) {
								new EventSender(new Handler(), form)
									.sendEvent(
									form.formId, controlName,
	                        	    "X18"
	                        	);
							}
		                }
               		 	return true;
               		}
				}
			);
    	}

		// The listeners return false, so clicks and long clicks still fire alongside the dimming.
		// The linked label's view, if any, is dimmed and restored together with the container.
		if (stateMode == 2) {
			// Dim the control while it is touched, restore it when the touch ends or leaves it
			container.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (enabled) {
							final int action = event.getActionMasked();
							switch (action) {
								case MotionEvent.ACTION_DOWN: {
									// The control's pixel size bounds the touch; a move outside it
									// restores full opacity early, and the later up or cancel is
									// then ignored.
									dragMaxX = form.toPixels(geometries[form.layoutIndex].getWidth(), 1);
									dragMaxY = form.toPixels(geometries[form.layoutIndex].getHeight(), 2);
									dragging = true;
									container.setAlpha(0.80f);
									BaseControl lw = linkedLabel;
									View linkedWV = null;
									if (lw != null) {
										linkedWV = lw.getView();
									}
									if (linkedWV != null){
										linkedWV.setAlpha(0.80f);
									}
	                        		break;
								}
								case MotionEvent.ACTION_MOVE: {
									if (!dragging) {
										break;
									}
									if (event.getX() < 0 || event.getY() < 0 ||
										event.getX() > dragMaxX || event.getY() > dragMaxY
									) {
										dragging = false;
										container.setAlpha(1.0f);
										BaseControl lw = linkedLabel;
										View linkedWV = null;
										if (lw != null) {
											linkedWV = lw.getView();
										}
										if (linkedWV != null){
											linkedWV.setAlpha(1.0f);
										}
										break;
									}
									break;
								}
								case MotionEvent.ACTION_CANCEL: {
									if (!dragging) {
										break;
									}
									dragging = false;
									container.setAlpha(1.0f);
									BaseControl lw = linkedLabel;
									View linkedWV = null;
									if (lw != null) {
										linkedWV = lw.getView();
									}
									if (linkedWV != null){
										linkedWV.setAlpha(1.0f);
									}
	                        		break;
								}
								case MotionEvent.ACTION_UP: {
									if (!dragging) {
										break;
									}
									dragging = false;
									container.setAlpha(1.0f);
									BaseControl lw = linkedLabel;
									View linkedWV = null;
									if (lw != null) {
										linkedWV = lw.getView();
									}
									if (linkedWV != null){
										linkedWV.setAlpha(1.0f);
									}

	                        		break;
								}
							}
						}
						return false;
			    	}
				}
			);
			imageView.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (enabled) {
							final int action = event.getActionMasked();
							switch (action) {
								case MotionEvent.ACTION_DOWN: {
									dragMaxX = form.toPixels(geometries[form.layoutIndex].getWidth(), 1);
									dragMaxY = form.toPixels(geometries[form.layoutIndex].getHeight(), 2);
									dragging = true;
									if (container != null) {
										container.setAlpha(0.80f);
									}
									BaseControl lw = linkedLabel;
									View linkedWV = null;
									if (lw != null) {
										linkedWV = lw.getView();
									}
									if (linkedWV != null){
										linkedWV.setAlpha(0.80f);
									}
									break;
								}
								// For an image offset 10 pixels right, valid x runs from -10 to
								// dragMaxX - 10, which is the same area as the container's.
								case MotionEvent.ACTION_MOVE: {
									if (!dragging) {
										break;
									}
									// Touch coordinates are relative to the image, which is offset inside the container
									if (event.getX() < -form.toPixels(posX[form.layoutIndex], 1) ||
										event.getY() < -form.toPixels(posY[form.layoutIndex], 2) ||
										event.getX() > dragMaxX - form.toPixels(posX[form.layoutIndex], 1) ||
										event.getY() > dragMaxY - form.toPixels(posY[form.layoutIndex], 2)
									) {
										dragging = false;
										if (container != null) {
											container.setAlpha(1.0f);
										}
										BaseControl lw = linkedLabel;
										View linkedWV = null;
										if (lw != null) {
											linkedWV = lw.getView();
										}
										if (linkedWV != null){
											linkedWV.setAlpha(1.0f);
										}
										break;
									}
									break;
								}
								case MotionEvent.ACTION_CANCEL: {
									if (!dragging) {
										break;
									}
									dragging = false;
									if (container != null) {
										container.setAlpha(1.0f);
									}
									BaseControl lw = linkedLabel;
									View linkedWV = null;
									if (lw != null) {
										linkedWV = lw.getView();
									}
									if (linkedWV != null){
										linkedWV.setAlpha(1.0f);
									}
	                        		break;
								}
								case MotionEvent.ACTION_UP: {
									if (!dragging) {
										break;
									}
									dragging = false;
									if (container != null) {
										container.setAlpha(1.0f);
									}
									BaseControl lw = linkedLabel;
									View linkedWV = null;
									if (lw != null) {
										linkedWV = lw.getView();
									}
									if (linkedWV != null){
										linkedWV.setAlpha(1.0f);
									}
	                        		break;
								}
							}
						}
						return false;
					}
				}
			);
		}
		
		return true;
	}

	@Override
	public boolean detach() {
		if (container != null) {
	        if (clickEnabled)  {
	        	container.setOnClickListener(null);
	        }
	        if (longClickEnabled)  {
	        	container.setOnLongClickListener(null);
	        }
	        if (stateMode == 2) {
	        	container.setOnTouchListener(null);
	        }
	    }
		if (imageView != null) {
	        Picasso.with(form).cancelRequest((ImageView)imageView);
	        if (clickEnabled)  {
	        	imageView.setOnClickListener(null);  
	        }
	        if (longClickEnabled)  {
	        	imageView.setOnLongClickListener(null);  
	        }
	        if (stateMode == 2) {
	        	imageView.setOnTouchListener(null);
	        }
	    }
	    container = null;
	    imageView = null;
	    labelView = null;
        
        return true;
	}

	/**
	 * While attached, the label is read on the UI thread, and result.value is returned as soon as
	 * runOnUiThread returns. While detached, the stored text is returned.
	 */
	@Override
	public String getText() {
		final StringRef result = new StringRef("");
		if (labelView != null) {
			CUtil.runOnUiThread(
				true,
				form.uiHandler,
				new UiTask() {
					@Override
					public void run() {
						result.value = labelView.getText().toString();
					}
				}
			);
		} else {
			result.value = text;
		}
		return result.value;
	}

	@Override
	public void setText(final String text) {
		this.text = text;
		
		if (labelView != null) {
            CUtil.runOnUiThread(
                true,
                form.uiHandler,
                new UiTask() {
                    @Override
                    public void run() {
                        CharSequence viewText = labelView.getText();
                        if (viewText != null) {
                            if (!text.equals(viewText.toString())) {
                                labelView.setText(text);
                            }
                        }
                    }
                }
            );
		}
	}

	@Override
	public int getKind() {
		return 0;
	}

    @Override
    public View getView() {
        return container;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }
    
    @Override
    public void refreshLayout() {
    	if (container != null) {
    		applyTextStyle();
    		int n = form.layoutIndex;
    		container.setLayoutParams(
				new AbsoluteLayout.LayoutParams(
					form.toPixels(geometries[n].getWidth(), 1),
					form.toPixels(geometries[n].getHeight(), 2),
					form.toPixels(geometries[n].getX(), 1),
					form.toPixels(geometries[n].getY(), 2)
				)
    		);
    	}
		
    	setBorderStyle(borderStyle);
    	loadImages();
    }

	@Override
	public void setBackColor(String color) {
		backgroundColor = color;

		if (container != null) {
        	container.setBackgroundColor(
        		CUtil.parseBackgroundColor(color, form.resolveContext)
			);
	    }
        // Runs even when detached, where loadImages only raises the request counter.
        loadImages();
	}

	@Override
	public void setBorderStyle(BaseControl.BorderStyle style) {
		borderStyle = style;

		if (container != null) {
			container.drawBorder = style == BorderStyle.STANDARD;
		}
		
		if (!manualLayout) {
	        IntRef leftMarginPx = new IntRef(0);
		    IntRef rightMarginPx = new IntRef(0);
		    IntRef topMarginPx = new IntRef(0);
		    IntRef bottomMarginPx = new IntRef(0);
		        
		    // Add some pixels to the margins so that the border lines don't get clipped
		    getBorderMargins(
		        leftMarginPx, topMarginPx, rightMarginPx, bottomMarginPx
	        );
		    if (leftMarginPx.value > 0) {
		    	leftMarginPx.value = leftMarginPx.value + 2;
		    }
		    if (topMarginPx.value > 0) {
		    	topMarginPx.value = topMarginPx.value + 1;
		    }
		    if (rightMarginPx.value > 0) {
		    	rightMarginPx.value = rightMarginPx.value + 1;
		    }
		    if (bottomMarginPx.value > 0) {
		    	bottomMarginPx.value = bottomMarginPx.value + 1;
		    }
		        
	    	// Margins are converted back to form units; widths and heights are clamped at 0, so a
	    	// control smaller than its margins gets an empty area instead of a negative size.
	    	posX[form.layoutIndex] =
	    		labelX[form.layoutIndex] = form.toUnits(leftMarginPx.value, 1);
	    	posY[form.layoutIndex] =
		    	labelY[form.layoutIndex] = form.toUnits(topMarginPx.value, 2);
	    	sizeW[form.layoutIndex] =
	    		labelW[form.layoutIndex] = Math.max(0, geometries[form.layoutIndex].getWidth() - posX[form.layoutIndex] - form.toUnits(rightMarginPx.value, 1));
	    	sizeH[form.layoutIndex] =
	    		labelH[form.layoutIndex] = Math.max(0, geometries[form.layoutIndex].getHeight() - posY[form.layoutIndex] - form.toUnits(bottomMarginPx.value, 2));    
        }
		
		if (imageView != null) {
        	AbsoluteLayout.LayoutParams lp =
                	(AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
        	lp.x = form.toPixels(posX[form.layoutIndex], 1);
        	lp.y = form.toPixels(posY[form.layoutIndex], 2);
        	lp.width = form.toPixels(sizeW[form.layoutIndex], 1);
        	lp.height = form.toPixels(sizeH[form.layoutIndex], 2);
        	
        	// For a 100-pixel-wide control with x 0 and width 100, x becomes 1 and, since 1 + 100
        	// reaches 100, width becomes 98.
        	if (borderStyle == BorderStyle.STANDARD) {
        		// Keep the view inside the border line
        		if (lp.x == 0) {
        			lp.x = 1;
        		}
        		if (lp.y == 0) {
        			lp.y = 1;
        		}
        		if (lp.x + lp.width >= form.toPixels(geometries[form.layoutIndex].getWidth(), 1)) {
        			lp.width = form.toPixels(geometries[form.layoutIndex].getWidth(), 1) - lp.x - 1;
        		}
        		if (lp.y + lp.height >= form.toPixels(geometries[form.layoutIndex].getHeight(), 2)) {
        			lp.height = form.toPixels(geometries[form.layoutIndex].getHeight(), 2) - lp.y - 1;
        		}
        	}
 
        	imageView.setLayoutParams(lp);
		}
		
        if (labelView != null) {
	        AbsoluteLayout.LayoutParams lp =
            	(AbsoluteLayout.LayoutParams) labelView.getLayoutParams();
            lp.x = form.toPixels(labelX[form.layoutIndex], 1);
            lp.y = form.toPixels(labelY[form.layoutIndex], 2);
            lp.width = form.toPixels(labelW[form.layoutIndex], 1);
            lp.height = form.toPixels(labelH[form.layoutIndex], 2);
            
            // Same clamping as for the image view, so the label also stays inside the border line.
            if (borderStyle == BorderStyle.STANDARD) {
            	if (lp.x == 0) {
            		lp.x = 1;
            	}
            	if (lp.y == 0) {
            		lp.y = 1;
            	}
            	if (lp.x + lp.width >= form.toPixels(geometries[form.layoutIndex].getWidth(), 1)) {
            		lp.width = form.toPixels(geometries[form.layoutIndex].getWidth(), 1) - lp.x - 1;
        		}
        		if (lp.y + lp.height >= form.toPixels(geometries[form.layoutIndex].getHeight(), 2)) {
        			lp.height = form.toPixels(geometries[form.layoutIndex].getHeight(), 2) - lp.y - 1;
        		}
            }
            
            labelView.setLayoutParams(lp);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    @Override
    public void reset() {
    }

}
