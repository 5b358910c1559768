/*
 * Maps a database row onto an Android two-state button (an image check box, a toggle button, or a
 * switch with a separate label) and keeps that view in step with the control's stored value, text,
 * colours and geometry. fill reads the row into fields. attachTo then builds or reuses the view,
 * replays the stored properties onto it, places it in the AbsoluteLayout and hooks focus and check
 * listeners. applyLayout works out padding and image insets from the geometry slot chosen by
 * form.layoutIndex. Code-driven value changes wrap setChecked in suppressListener, so the check
 * listener still propagates the value through fireChange but sends no X8 or X9 event.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.atomic.AtomicBoolean;

import common.util.IntRef;
import common.util.StringRef;
import common.util.UiTask;

/**
 * The style field decides which concrete view attachTo builds. For SWITCH, getView returns the
 * SwitchContainer rather than control, so layout parameters, visibility and placement apply to the
 * container.
 */
public class CheckBoxControl extends BaseControl {
	/**
	 * fill maps the numbers 1, 2 and 3 straight onto these constants by ordinal, so their order
	 * must not change. UNDEFINED, at ordinal 0, is never picked by fill.
	 */
	public enum ButtonStyle {
		UNDEFINED, NORMAL, TOGGLE, SWITCH
	}

	/**
	 * All four flags start true. parseEvents clears them and sets back only the ones named.
	 * attachTo reads them to decide which listeners to install, and detach reads them to decide
	 * which to remove.
	 */
	boolean sendFocusGain = true;
	boolean sendFocusLoss = true;
	boolean sendCheckOn = true;
	boolean sendCheckOff = true;

	// for images
	boolean hasImages = false;
	/**
	 * Set only by setImages. An empty result on either side turns hasImages off.
	 */
	String onImagePath = "", offImagePath = "";
	/**
	 * When true, applyLayout places each image through an InsetDrawable built from the image box
	 * and pads the text from the pad arrays. fill sets it when any of the four text-box columns is
	 * non-empty.
	 */
	boolean useInsets = false;
	/**
	 * Modes 3 and 4 keep the image aspect ratio inside the image box. Mode 1 anchors the bitmap
	 * top-left when insets are used. Every other case stretches the bitmap with Gravity.FILL.
	 */
	int imageScaleMode = 3;
	boolean imageOnRight = false;

	/**
	 * One entry per layout slot, matching geometries. applyLayout reads them only through
	 * form.layoutIndex.
	 */
	int[] imageX = new int[2], imageY = new int[2], imageWidth = new int[2],
			imageHeight = new int[2], padLeft = new int[2],
			padTop = new int[2], padRight = new int[2], padBottom = new int[2];

	/**
	 * Set around setChecked calls made from code, so the check listener skips sending X8 and X9.
	 * The listener also clears it when it finds it set.
	 */
	AtomicBoolean suppressListener = new AtomicBoolean(false);

	/**
	 * Makes attachTo install the check listener even when neither check event is requested, so
	 * every user toggle still reaches fireChange.
	 */
	public boolean forceCheckListener = false;

	/**
	 * Null before attachTo and after detach. Most setters below only store their value while it is
	 * null.
	 */
	public CompoundButton control = null;
	ButtonStyle style = ButtonStyle.NORMAL;
	SwitchContainer switchContainer = null;
	TextView labelView = null;
	/**
	 * Labels used only by the toggle and switch styles. fill replaces them only with non-empty
	 * columns.
	 */
	String offText = "Off";
	String onText = "On";

	public CheckBoxControl() {
		this.type = 3;
		this.controlFlags = 0;
		// Two geometries match the two-slot geometry arrays and are indexed by form.layoutIndex.
		this.geometries = new CellGeometry[2];
		this.geometries[0] = new CellGeometry();
		this.geometries[1] = new CellGeometry();

		this.extraText="";


	}

	@Override
	void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
		// Only 1 to 3 are accepted. For example, s = 3 picks values()[3] = SWITCH, while 0 or any
		// out-of-range number keeps the current style, NORMAL by default.
		int s = num(row, 71);                                        // PGDTPB
		if (s >= 1 && s <= 3)
			this.style = ButtonStyle.values()[s];
		if (!row.getString(98).isEmpty())                            // PGDTX1
			this.onText = row.getString(98);
		if (!row.getString(99).isEmpty())                            // PGDTX0
			this.offText = row.getString(99);
		// Images are set only when both the on path (imageSpec) and the off path are given. The
		// image is never placed on the right from here.
		if (!this.imageSpec.isEmpty() && !row.getString(55).isEmpty())  // PGDIM1, PGDIM2
			this.setImages(true, this.imageSpec, row.getString(55), false);
		// image box PGDIMX, PGDIMY, PGDIMW, PGDIMH; text box PGDITX..PGDITH; their pixel set PGDIX2..PGDTH2
		this.setImageGeometry(
				!(row.getString(82) + row.getString(83) + row.getString(84) + row.getString(85)).isEmpty(),
				num(row, 58), num(row, 59), num(row, 80), num(row, 81),
				num(row, 82), num(row, 83), num(row, 84), num(row, 85),
				num(row, 111), num(row, 112), num(row, 113), num(row, 114),
				num(row, 115), num(row, 116), num(row, 117), num(row, 118));
		// A blank column keeps the default scale mode of 3.
		if (!row.getString(123).isEmpty())                           // PGDIMD
			this.setImageScaleMode(num(row, 123));
	}


	@Override
	public void setHeight(int hh) {
		// The height is read back from the current slot's geometry after the base setter runs.
		// Throughout this class, the second argument to toPixels is 1 for widths and x values and
		// 2 for heights and y values.
		super.setHeight(hh);
		final int h = this.geometries[this.form.layoutIndex].getHeight();

		if (control != null) {
			// alter screen control in real time (if already exists)
			AbsoluteLayout.LayoutParams oldParam = (AbsoluteLayout.LayoutParams) getView()
					.getLayoutParams();
			oldParam.height = form.toPixels(h, 2);
			getView().setLayoutParams(oldParam);
		}
	}

	@Override
	public void setAlignment(Alignment a) {
		this.alignment = a;
		if (control != null) {
			// Toggles and switches keep the gravity set in attachTo.
			if (this.style == ButtonStyle.TOGGLE
					|| this.style == ButtonStyle.SWITCH) {
				// no position for toggles
			} else {
				// Only the horizontal part of the alignment is used here; TOP_ and BOTTOM_
				// variants get the same gravity as their middle row and are always centred
				// vertically. With insets, applyLayout later sets all nine gravities separately
				// for image check boxes.
				if (a == Alignment.CENTER || a == Alignment.TOP_CENTER
						|| a == Alignment.BOTTOM_CENTER)
					control.setGravity(Gravity.CENTER_HORIZONTAL
							+ Gravity.CENTER_VERTICAL);
				else if (a == Alignment.CENTER_RIGHT || a == Alignment.TOP_RIGHT
						|| a == Alignment.BOTTOM_RIGHT)
					control.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
				else
					control.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
			}
		}
	}

	@Override
	public void setTextColor(String color) {
		this.textColor = color;
		// The colour goes to both the button and, for switches, the separate label that shows the
		// text.
		if (this.control != null)
			this.control.setTextColor(CUtil.parseColor(color, form.resolveContext));

		if (this.labelView!=null)
			this.labelView.setTextColor(CUtil.parseColor(color, form.resolveContext));
		
	}

	@Override
	public void setValue(String v){
		this.value = v;

		// Uppercases and strips spaces. A numeric string is true when non-zero; any other string
		// is true unless it is empty, FALSE or NO. For example, "no " becomes "NO" and gives
		// false, while "Off" becomes "OFF" and gives true, because only FALSE and NO count as
		// false words.
		String fv = value.toUpperCase().replace(" ", "");
		// force numeric if string is numeric
		final boolean bv = CUtil.isNumeric(fv, fv.length()) ? CUtil
				.StringToDouble(fv) != 0 : !(fv.equals("") || fv
				.equals("FALSE") || fv.equals("NO"));
		
		// The view is changed on the UI thread through form.uiHandler. The stored value is kept
		// even while detached, and attachTo replays it later.
		if (this.control != null)
			CUtil.runOnUiThread(true, this.form.uiHandler, new UiTask() {
				@Override
				public void run() {

					// If setChecked changes the state, CompoundButton calls the check listener at
					// once. The listener sees the flag, propagates the value and skips the event.
					// If the state does not change, no listener runs and the next line clears the
					// flag.
					suppressListener.set(true);
					control.setChecked(bv);
					suppressListener.set(false);
				}
			});

		// Pushes the new value to the client indexes. The value comes from getValueString, so an
		// attached control reports "0" or "1".
		fireChange(false);
	}

	@Override
	public void setWidth(int ww) {
		// Mirrors setHeight for the width, using axis 1 for the pixel conversion.
		super.setWidth(ww);
		final int w = this.geometries[this.form.layoutIndex].getWidth();
		
		if (this.control != null) {
			// alter screen control in real time (if already exists)
			AbsoluteLayout.LayoutParams oldParam = (AbsoluteLayout.LayoutParams) this.getView()
					.getLayoutParams();
			oldParam.width = form.toPixels(w, 1);
			this.getView().setLayoutParams(oldParam);
		}
	}

	@Override
	public void setX(int xx) {
		// Mirrors setHeight for the x position. The position comes back from the current slot's
		// getX, the same accessor refreshLayout uses.
		super.setX(xx);
		final int x = this.geometries[this.form.layoutIndex].getX();
		if (this.control != null) {
			// alter screen control in real time (if already exists)
			AbsoluteLayout.LayoutParams oldParam = (AbsoluteLayout.LayoutParams) this.getView()
					.getLayoutParams();
			oldParam.x = form.toPixels(x, 1);
			this.getView().setLayoutParams(oldParam);
		}
	}

	@Override
	public void setY(int yy) {
		// Mirrors setX for the y position, using axis 2 for the pixel conversion.
		super.setY(yy);
		final int y = this.geometries[this.form.layoutIndex].getY();
		if (this.control != null) {
			// alter screen control in real time (if already exists)
			AbsoluteLayout.LayoutParams oldParam = (AbsoluteLayout.LayoutParams) this.getView()
					.getLayoutParams();
			oldParam.y = form.toPixels(y, 2);
			this.getView().setLayoutParams(oldParam);
		}
	}

	@Override
	public void applyTextStyle() {
		if (this.control != null) {
			// The font size comes from the current layout slot, so a change of form.layoutIndex
			// needs another call here, as refreshLayout makes.
			CUtil.applyTextStyle(this.form, this.control, this.fontName,
					this.fontSizes[this.form.layoutIndex], this.fontStyle, this.form.resolveContext);

			if (this.style == ButtonStyle.SWITCH) {
				// Bold for fontStyle 1, 4, 5 and 6; italic for 3, 4, 6 and 7. So 4 and 6 give
				// BOLD|ITALIC, 5 gives bold only and 7 gives italic only.
				boolean bold = (fontStyle == 1 || fontStyle == 4
						|| fontStyle == 5 || fontStyle == 6);
				boolean italic = (fontStyle == 3 || fontStyle == 4
						|| fontStyle == 6 || fontStyle == 7);
				int tset = Typeface.NORMAL;
				if (bold)
					tset |= Typeface.BOLD;
				if (italic)
					tset |= Typeface.ITALIC;
				//Se tiver switchLabel aplica a fonte no switchLabel
				if(labelView!=null)
				{
					// For switches the visible text sits in labelView, so the font has to be
					// applied there as well.
					CUtil.applyTextStyle(this.form, labelView, this.fontName,
							this.fontSizes[this.form.layoutIndex], this.fontStyle, this.form.resolveContext);
				}
				else
				{
					// Without a label, the computed typeface and style flags go to the switch's
					// own text.
					SwitchButton sb = (SwitchButton) this.control;
					sb.setSwitchTypeface(
							CUtil.getTypeface(this.fontName, fontStyle, this.form.resolveContext), tset);
				}
			}
		}
	}

	@Override
	public void setVisible(boolean v) {
		// getView gives the whole container for switches, so the label hides with them. INVISIBLE
		// keeps the space in the layout.
		if (this.getView() != null) {
			int flag = View.INVISIBLE;
			if (v)
				flag = View.VISIBLE;
			this.getView().setVisibility(flag);
			this.display.refresh();
		}
	}

	/**
	 * A path containing '/' or '\\' is taken as given. A bare name is joined to
	 * CDadosCarregados.imagesFolder with a backslash and normalised, so "on.png" becomes
	 * imagesFolder + "\\on.png" before normalizePath. Both paths then pass through
	 * PathResolver.resolve, which needs form to be set.
	 */
	public void setImages(boolean _hasImages, String _onImagePath,
			String _offImagePath, boolean _imageOnRight) {
		this.hasImages = _hasImages;
		if (_onImagePath.indexOf('/') >= 0) {
			this.onImagePath = _onImagePath;
		} else {
			if (_onImagePath.indexOf('\\') >= 0) {
				this.onImagePath = _onImagePath;
			} else {
				this.onImagePath = CUtil.normalizePath(CDadosCarregados.imagesFolder
						+ '\\' + _onImagePath);
			}
		}
		// translate
		this.onImagePath = PathResolver.resolve(this.onImagePath, this.form.resolveContext);

		if (_offImagePath.indexOf('/') >= 0) {
			this.offImagePath = _offImagePath;
		} else {
			if (_offImagePath.indexOf('\\') >= 0) {
				this.offImagePath = _offImagePath;
			} else {
				this.offImagePath = CUtil.normalizePath(CDadosCarregados.imagesFolder
						+ '\\' + _offImagePath);
			}
		}
		// translate
		this.offImagePath = PathResolver.resolve(this.offImagePath, this.form.resolveContext);

		// if either path is empty, no images can be loaded
		if (this.offImagePath.equals("") || this.onImagePath.equals(""))
			hasImages = false;

		// Read by applyLayout in the branch without insets to put the drawable on the right.
		this.imageOnRight = _imageOnRight;
	}

	/**
	 * Slot 0 always holds the raw geometry. Slot 1 holds it scaled by the form for scale modes 1
	 * and 2, takes the second parameter set for mode 3, and is otherwise a copy of slot 0.
	 * form.layoutIndex picks the slot, so it must be 0 or 1.
	 */
	void setImageGeometry(boolean _useInsets, int imageX0, int imageY0,
			int imageWidth0, int imageHeight0, int padLeft0, int padTop0,
			int padRight0, int padBottom0, int imageX1, int imageY1,
			int imageWidth1, int imageHeight1, int padLeft1, int padTop1,
			int padRight1, int padBottom1) {
		this.useInsets = _useInsets;

		this.imageX[0] = imageX0;
		this.imageY[0] = imageY0;
		this.imageWidth[0] = imageWidth0;
		this.imageHeight[0] = imageHeight0;
		this.padLeft[0] = padLeft0;
		this.padTop[0] = padTop0;
		this.padRight[0] = padRight0;
		this.padBottom[0] = padBottom0;

		// The choice follows the global CDadosCarregados.layoutMode, not this form's layoutIndex.
		if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2) {
			// scale by dialog
			this.imageX[1] = form.scaleX(imageX0);
			this.imageY[1] = form.scaleY(imageY0);
			this.imageWidth[1] = form.scaleX(imageWidth0);
			this.imageHeight[1] = form.scaleY(imageHeight0);
			this.padLeft[1] = form.scaleX(padLeft0);
			this.padTop[1] = form.scaleY(padTop0);
			this.padRight[1] = form.scaleX(padRight0);
			this.padBottom[1] = form.scaleY(padBottom0);
		} else if (CDadosCarregados.layoutMode == 3) {
			this.imageX[1] = imageX1;
			this.imageY[1] = imageY1;
			this.imageWidth[1] = imageWidth1;
			this.imageHeight[1] = imageHeight1;
			this.padLeft[1] = padLeft1;
			this.padTop[1] = padTop1;
			this.padRight[1] = padRight1;
			this.padBottom[1] = padBottom1;

		} else {
			this.imageX[1] = imageX0;
			this.imageY[1] = imageY0;
			this.imageWidth[1] = imageWidth0;
			this.imageHeight[1] = imageHeight0;
			this.padLeft[1] = padLeft0;
			this.padTop[1] = padTop0;
			this.padRight[1] = padRight0;
			this.padBottom[1] = padBottom0;

		}
	}

	// =======================================================================================
	void applyLayout() {
		// Does nothing until attachTo has created the view. attachTo, refreshLayout and
		// setBorderStyle call it after the geometry and border style are in place.
		if (this.control == null)
			return;

		// The control size in pixels for the current slot. Every inset below is measured against
		// it.
		int wc = this.form
				.toPixels(this.geometries[this.form.layoutIndex].getWidth(), 1);
		int hc = this.form.toPixels(this.geometries[this.form.layoutIndex].getHeight(),2);

		// The text is confined to the pad box. With wc = 200, hc = 40 and horizontal and vertical
		// pads of 50 and 10 pixels, the padding becomes (0, padTop, 150, 30).
		if (this.useInsets) {
			// use insets (for images)
			int padHori = this.form
					.toPixels(padLeft[this.form.layoutIndex] + padRight[this.form.layoutIndex],1);
			int padVert = this.form.toPixels(padTop[this.form.layoutIndex]
					+ padBottom[this.form.layoutIndex],2);
			// currently always positioning at top-left
			this.control.setPadding(0, this.form.toPixels(padTop[this.form.layoutIndex],2), wc
					- padHori, hc - padVert);
		} else {
			if (this.hasImages==false) {
				this.control.setPadding(0, 0, 0, 0);
			} else {
				// Each non-zero custom border margin gets a small extra gap. Margins of 3, 0, 3, 3
				// become padding of 5, 0, 4, 4.
				if (this.borderStyle == BorderStyle.CUSTOM) {
					IntRef left = new IntRef(0);
					IntRef top = new IntRef(0);
					IntRef right = new IntRef(0);
					IntRef bottom = new IntRef(0);

					this.getBorderMargins(left, top, right, bottom);
					// left
					if (left.value > 0)
						left.value += 2;

					if (top.value > 0)
						top.value += 1;

					if (right.value > 0)
						right.value += 1;

					if (bottom.value > 0)
						bottom.value += 1;

					this.control.setPadding(left.value, top.value, right.value,
							bottom.value);

				} else {
					// Standard borders get a 1-pixel padding on each side. Every other style gets
					// none.
					if (this.borderStyle == BorderStyle.STANDARD)
						this.control.setPadding(1, 1, 1, 1);
					else
						this.control.setPadding(0, 0, 0, 0);
				}
			}
		}

		// place image (the on and off images are only loaded into an ImageCheckBox)
		if (this.hasImages && this.control instanceof ImageCheckBox) {
			// stateDrawable exists only after attachTo has loaded both bitmaps.
			ImageCheckBox icb = (ImageCheckBox) this.control;
			if (icb.stateDrawable != null) {
				if (this.useInsets) {
					// using inner padding
					// compute x,y,w,h (like dialog)
					int ix = form.toPixels(imageX[form.layoutIndex],1);
					int iy = form.toPixels(imageY[form.layoutIndex],2);
					int iw = form.toPixels(imageWidth[form.layoutIndex],1);
					int ih = form.toPixels(imageHeight[form.layoutIndex],2);
					// Fits the off image into the box and centres it. With iw = 100 and ih = 40:
					// an offAspect of 1.5 gives newW = 60, so ix moves by 20 and iw becomes 60. An
					// offAspect of 4 gives newW = 160, so newH = 40 * 100 / 160 = 25, iy moves by
					// 7 and ih becomes 25.
					if (this.imageScaleMode==3 || this.imageScaleMode==4) {
						// scale, preserve aspect
						int newW = (int) ((double) ih * icb.offAspect);
						if (newW < iw) {
							ix += (iw - newW) / 2;
							iw = newW;
						}
						else if (newW > iw) {
							// restrict height
							int newH = (int) ((double) ih
									* ((double) iw / (double) newW));
							iy += (ih - newH) / 2;
							ih = newH;
						}

					}
					// The right and bottom insets are whatever is left of the control after the
					// image box, so each inset drawable spans the whole control.
					int imageRight = ix + iw;
					int padRightOn = wc - imageRight;
					int padBottomOn = hc - (iy + ih);
					InsetDrawable id1 = new InsetDrawable(icb.offBitmap, ix, iy,
							padRightOn, padBottomOn);

					// The box is recomputed from scratch for the on image, because its aspect can
					// differ from the off image.
					ix = form.toPixels(imageX[form.layoutIndex],1);
					iy = form.toPixels(imageY[form.layoutIndex],2);
					iw = form.toPixels(imageWidth[form.layoutIndex],1);
					ih = form.toPixels(imageHeight[form.layoutIndex],2);
					if (this.imageScaleMode==3 || this.imageScaleMode==4) {
						// scale, preserve aspect
						int newW = (int) ((double) ih * icb.onAspect);
						if (newW < iw) {
							ix += (iw - newW) / 2;
							iw = newW;
						}
						else if (newW > iw) {
							// restrict height
							int newH = (int) ((double) ih
									* ((double) iw / (double) newW));
							iy += (ih - newH) / 2;
							ih = newH;
						}

					}
					padRightOn = wc - (ix + iw);
					padBottomOn = hc - (iy + ih);

					InsetDrawable id2 = new InsetDrawable(icb.onBitmap, ix, iy,
							padRightOn, padBottomOn);

					// Rebuilt on every layout because the insets depend on the current control
					// size. checkedState and uncheckedState come from attachTo's inset branch.
					icb.stateDrawable = new StateListDrawable();
					icb.stateDrawable.addState(icb.checkedState, id2);
					icb.stateDrawable.addState(icb.uncheckedState, id1);

					// Offsets the drawable bounds by half the difference between top and bottom
					// padding. Top 5 and bottom 25 give pad = -10 and bounds (0, 10, wc, hc + 10).
					int pad = (this.control.getPaddingTop() - this.control
							.getPaddingBottom()) / 2;
					icb.stateDrawable.setBounds(0, -pad, wc, hc - pad);

					this.control.setCompoundDrawablePadding( - imageRight);
					// The negative padding pulls the text back across the full-width drawable so
					// it starts at padLeft. With padLeft = 10 and wc = 200, the padding is -190.
					// Left padding is 0 in the inset branch.
					this.control.setCompoundDrawablePadding(this.form.toPixels(
							this.padLeft[this.form.layoutIndex],1)
							- wc);
					// The state list becomes the left compound drawable. The gravity set next
					// places the text inside the padded area, with a separate vertical gravity for
					// every one of the nine alignments.
					this.control.setCompoundDrawables(
							icb.stateDrawable, null, null, null);


					// movement
					if (this.alignment == Alignment.TOP_LEFT) {
						this.control.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					else if (this.alignment == Alignment.TOP_CENTER) {
						this.control.setGravity(Gravity.TOP
								| Gravity.CENTER_HORIZONTAL);
					}
					else if (this.alignment == Alignment.TOP_RIGHT) {
						this.control.setGravity(Gravity.TOP | Gravity.RIGHT);
					}
					else if (this.alignment == Alignment.CENTER_LEFT) {
						this.control.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.LEFT);
					}
					else if (this.alignment == Alignment.CENTER) {
						this.control.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);
					}
					else if (this.alignment == Alignment.CENTER_RIGHT) {
						this.control.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.RIGHT);
					}
					else if (this.alignment == Alignment.BOTTOM_LEFT) {
						this.control.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					}
					else if (this.alignment == Alignment.BOTTOM_CENTER) {
						this.control.setGravity(Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL);
					}
					else if (this.alignment == Alignment.BOTTOM_RIGHT) {
						this.control.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
					}
				} else {
					// without insets: size the drawable to the control height
					double h = this.form.toPixels(this.geometries[this.form.layoutIndex]
							.getHeight(), 2);
					// The drawable height is the control height, and its width follows the on
					// image's aspect. A 30-pixel height with onAspect 1.5 gives 45 by 30, and the
					// off image shares these bounds.
					double w = h * icb.onAspect;
					icb.stateDrawable.setBounds(0, 0, (int) w,
							this.form.toPixels(this.geometries[this.form.layoutIndex]
									.getHeight(), 2));
					if (this.alignment == Alignment.CENTER
							|| this.alignment == Alignment.TOP_CENTER
							|| this.alignment == Alignment.BOTTOM_CENTER)
						this.control.setGravity(Gravity.CENTER_HORIZONTAL
								+ Gravity.CENTER_VERTICAL);
					else if (this.alignment == Alignment.CENTER_RIGHT
							|| this.alignment == Alignment.TOP_RIGHT
							|| this.alignment == Alignment.BOTTOM_RIGHT)
						this.control.setGravity(Gravity.RIGHT
								+ Gravity.CENTER_VERTICAL);
					else
						this.control.setGravity(Gravity.LEFT
								+ Gravity.CENTER_VERTICAL);

					// fill always passes false, so the drawable goes on the left unless setImages
					// is called directly with imageOnRight true.
					if (this.imageOnRight == false)
						this.control.setCompoundDrawables(
								icb.stateDrawable, null, null, null);
					else
						this.control.setCompoundDrawables(
								null, null, icb.stateDrawable, null);
				}
			}
		}
	}

	// =======================================================================================

	public void setImageScaleMode(int iscale) {
		this.imageScaleMode = iscale;
	}

	/**
	 * Stores the decimal string of v and checks the view for any non-zero v. For example, 2 stores
	 * "2", and getValueString later returns "1" while attached.
	 */
	public void setValueInt(int v){
		this.value = CUtil.intToString(v);
		final int fv = v;
		if (this.control != null)
			CUtil.runOnUiThread(true, this.form.uiHandler, new UiTask() {
				@Override
				public void run() {

					suppressListener.set(true);
					control.setChecked(fv != 0);
					suppressListener.set(false);
				}
			});

		this.fireChange(true);

	}
	
	/**
	 * The primary index is accepted in 0 to 999 and passes a null form. The secondary index is
	 * accepted in 0 to 99 and passes this form. A detached control sends its stored string instead
	 * of "0" or "1".
	 */
	void fireChange(boolean forceExecute){
		// fire client change
				if (this.primaryIndex >= 0
						&& this.primaryIndex < 1000) {
					CDadosCarregados.update(null, null, this.primaryIndex,
							this.getValueString(), true, false, form.resolveContext);
				}

				if (this.secondaryIndex >= 0
						&& this.secondaryIndex < 100) {
					CDadosCarregados.update(this.form, null, this.secondaryIndex,
							this.getValueString(), true, false, form.resolveContext);
				}
	}


	/**
	 * Needs control to be non-null. attachTo calls it right after creating a new view.
	 */
	public void setId(int i){
		this.viewId=i;
		this.control.setId(i);
	}



	@Override
	public void parseEvents(String s) {
		// Only tokens named in s enable events, and case is ignored. For example, tokens X2 and x8
		// enable focus gain and check on only, and unknown tokens are skipped. It must run before
		// attachTo to affect which listeners get installed.
		sendFocusGain = sendFocusLoss = sendCheckOn = sendCheckOff = false;
		CMyToken d1 = new CMyToken(s, CDadosCarregados.tokenSeparator);

		while (d1.HasTokens()) {
			String z = d1.GetNextToken();
			if (z.equalsIgnoreCase("X2"))
				sendFocusGain = true;
			else if (z.equalsIgnoreCase("X3"))
				sendFocusLoss = true;
			else if (z.equalsIgnoreCase("X8"))
				sendCheckOn = true;
			else if (z.equalsIgnoreCase("X9"))
				sendCheckOff = true;
		}

	}

	/**
	 * When oldView is null, a new view is built; otherwise oldView is adopted, and for SWITCH it
	 * must be a SwitchContainer whose children 0 and 1 are the switch and the label. The stored
	 * properties are then replayed, the view is placed and laid out, and the listeners are hooked.
	 * Always returns true.
	 */
	@Override
	public boolean attachTo(final AbsoluteLayout into, final int userControlId,
							  final Context context, final View oldView) {
		// release view, if it exists
		if (this.control != null)
			this.detach();

		if (oldView == null) {
			// switch between types
			if (this.style == ButtonStyle.TOGGLE) {
				// create ToggleButton by style
				this.control = new ToggleButtonView(context);

				// set text and textoff and gravity
				((ToggleButton) this.control).setTextOn(this.onText);
				((ToggleButton) this.control).setTextOff(this.offText);
				// The toggle's text sits at the top, centred, and setAlignment never changes it.
				this.control.setGravity(Gravity.TOP
						| Gravity.CENTER_HORIZONTAL);
			} else if (this.style == ButtonStyle.SWITCH) {
				// create SwitchButton by style

				this.control = new SwitchButton(context);
				((SwitchButton) this.control).setTextOn(this.onText);
				((SwitchButton) this.control).setTextOff(this.offText);
				//Hide the text from the switch slider
				((SwitchButton) this.control).setShowText(false);

				// The switch is added first and the label second. The reuse branch depends on this
				// order when it reads children 0 and 1.
				this.switchContainer = new SwitchContainer(context);
				//Bar gravity
				this.switchContainer.setOrientation(LinearLayout.HORIZONTAL);
				this.switchContainer.setGravity(Gravity.CENTER_VERTICAL);
				//Add switch to the container
				this.switchContainer.addView(control);

				//Create a label to wrap the switch label
				labelView = new TextView(context);
				labelView.setPadding(3, 2, 1, 1);

				//Add wrapped label to the container
				this.switchContainer.addView(labelView);

				//Make the Switch button use from wrapped labelView
				((SwitchButton)control).setTextLabel(labelView);
			} else {
				// otherwise, default control style
				ImageCheckBox icb = new ImageCheckBox(context);
				// The NORMAL style, and any other non-toggle, non-switch style, gets an
				// ImageCheckBox, which applyLayout needs before it can place images.
				this.control = icb;
				if (this.hasImages) {
					try {
						// If a file cannot be decoded, getBitmap() returns null and the aspect
						// lines below throw. The catch turns that into hasImages = false.
						icb.onBitmap = new BitmapDrawable(this.onImagePath);
						if (this.imageScaleMode == 1) {
							if (this.useInsets)
								icb.onBitmap.setGravity(Gravity.TOP
										| Gravity.LEFT);
							else
								icb.onBitmap.setGravity(Gravity.FILL);
						} else
							icb.onBitmap.setGravity(Gravity.FILL);

						icb.offBitmap = new BitmapDrawable(this.offImagePath);
						if (this.imageScaleMode == 1) {
							if (this.useInsets)
								icb.offBitmap.setGravity(Gravity.TOP
										| Gravity.LEFT);
							else
								icb.offBitmap.setGravity(Gravity.FILL);
						} else
							icb.offBitmap.setGravity(Gravity.FILL);

						if (icb.offBitmap == null || icb.onBitmap == null) {
							// failure, go to fail state
							throw new Exception();
						}

						icb.stateDrawable = new StateListDrawable();

						// The state arrays are kept on the ImageCheckBox so applyLayout can
						// rebuild the list with sized insets.
						if (this.useInsets) {
							InsetDrawable id1 = new InsetDrawable(icb.onBitmap,
									0);
							InsetDrawable id2 = new InsetDrawable(
									icb.offBitmap, 0);
							icb.checkedState = new int[] { android.R.attr.state_checked };
							icb.uncheckedState = new int[] { -android.R.attr.state_checked };
							icb.stateDrawable.addState(icb.checkedState, id1);
							icb.stateDrawable.addState(icb.uncheckedState, id2);
						} else {
							icb.stateDrawable
									.addState(new int[] { android.R.attr.state_checked },
											icb.onBitmap);
							icb.stateDrawable
									.addState(
											new int[] { -android.R.attr.state_checked },
											icb.offBitmap);
						}
						// compute aspect for later
						if (icb.offBitmap.getBitmap().getHeight()!=0)
							icb.offAspect = (double) (icb.offBitmap.getBitmap().getWidth())
								/ (double) (icb.offBitmap.getBitmap().getHeight());
						if (icb.onBitmap.getBitmap().getHeight()!=0)
							icb.onAspect = (double) (icb.onBitmap.getBitmap().getWidth())
								/ (double) (icb.onBitmap.getBitmap().getHeight());

					} catch (Exception err) {
						hasImages = false; // failure, no image
					}

				}

				// With images, the standard check mark is removed: null on API 20 and up, or an
				// empty state list on older versions.
				if (this.hasImages)
					if (this.control != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
							this.control.setButtonDrawable(null);
						} 
						else 
							this.control
									.setButtonDrawable(new StateListDrawable());
					}
			}
		} else {
			// use previous view instead
			if (this.style == ButtonStyle.SWITCH) {
				//O old view já contem o switch e o label
				this.switchContainer = (SwitchContainer) oldView;
				// Child 0 is the switch and child 1 is the label, matching the order in which the
				// new-view branch adds them.
				this.control = (CompoundButton)this.switchContainer.getChildAt(0);
				this.labelView = (TextView)this.switchContainer.getChildAt(1);
				
				
				
			}else
			this.control = (CompoundButton) oldView;
		}

			// Replays every stored property onto the view. setBorderStyle calls applyLayout with
			// the current geometry, and setValue runs before the focus and check listeners below
			// are installed.
			this.control.setFocusable(true);
			this.setFontStyle(this.defaultFontStyle);
			this.setAlignment(this.alignment);
			this.applyTextStyle();
			this.setTextColor(this.textColor);
			this.setBackColor(this.backgroundColor);
			this.setBorderColor(this.borderColor);
			this.setEnabled(this.enabled);
			this.setBorderStyle(this.borderStyle);
			this.setText(this.text);
			this.setValue(this.value);

			// While form.locked is set, touch-down is consumed so the button does not toggle.
			// Other actions pass through.
			this.control.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// swallow touch-down while the form blocks touches
					if (form.locked && event.getAction() == MotionEvent.ACTION_DOWN)
						return true;
					else
						return false;
				}
			});
		// setup position
		if (oldView == null) {
			// a new view
			this.setId(userControlId);
			// The view is added at index userControlId with its pixel width, height, left and top
			// from the current slot.
			into.addView(
					this.getView(),
					userControlId,
					new AbsoluteLayout.LayoutParams(
							this.form.toPixels(
									this.geometries[this.form.layoutIndex].getWidth(),1),
							this.form.toPixels(
									this.geometries[this.form.layoutIndex].getHeight(),2),
							this.form.toPixels(
									this.geometries[this.form.layoutIndex].getLeft(),1),
							this.form.toPixels(
									this.geometries[this.form.layoutIndex].getTop(),2)));
		} else {
			// move existing view
			AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) this.getView()
					.getLayoutParams();
			// A reused view keeps its parent and only gets new pixel bounds.
			p.x = this.form.toPixels(this.geometries[this.form.layoutIndex].getLeft(),1);
			p.y = this.form.toPixels(this.geometries[this.form.layoutIndex].getTop(),2);
			p.width = this.form.toPixels(this.geometries[this.form.layoutIndex].getWidth(),1);
			p.height = this.form.toPixels(this.geometries[this.form.layoutIndex].getHeight(),2);
			this.getView().setLayoutParams(p);
		}

		// Runs again now that the position is set, so padding and image insets match the current
		// slot.
		this.applyLayout();

		// Sends X2 on focus gain and X3 on focus loss, each only when enabled, through a new
		// EventSender and Handler each time.
		if (this.sendFocusGain == true || this.sendFocusLoss == true) {
			this.control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == true && sendFocusGain)
						new EventSender(new Handler(), form)
						.sendEvent(form.formId, controlName, "X2");
					if (hasFocus == false && sendFocusLoss)
						new EventSender(new Handler(), form)
						.sendEvent(form.formId, controlName, "X3");
				}
			});

		}

		if (this.sendCheckOn || this.sendCheckOff || this.forceCheckListener) {
			this.control
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// always propagate the new value
							fireChange(true);
							// A set flag means the change came from setValue or setValueInt. It is
							// cleared here, and no X8 or X9 event is sent.
							if (suppressListener.get()) {
								// doesn't send event
								suppressListener.set(false);
							} else {

								if (isChecked && sendCheckOn)
									// checked
									new EventSender(new Handler(), form)
											.sendEvent(form.formId, controlName, "X8");
								if (!isChecked && sendCheckOff)
									// unchecked
									new EventSender(new Handler(), form)
											.sendEvent(form.formId, controlName, "X9");
							}
						}
					});

		}

		return true;
	}

	/**
	 * The value is read from the view before control is nulled, because getValueString reads the
	 * view while attached.
	 */
	@Override
	public boolean detach() {
		// make sure most recent value saved
		this.value = this.getValueString();

		// release any hooked listeners
		if (this.control != null) {
			// Mirrors the conditions under which attachTo attached the listeners.
			if (this.sendFocusGain || this.sendFocusLoss)
				this.control.setOnFocusChangeListener(null);
			if (this.sendCheckOn || this.sendCheckOff || this.forceCheckListener)
				this.control.setOnCheckedChangeListener(null);

		}

		// After this, setters store values only, and getView returns null.
		this.control = null;
		this.switchContainer = null;
		this.labelView = null;
		return true; // always successful
	}

	/**
	 * Reads the button's own text on the UI thread. A detached control returns "" rather than the
	 * stored text.
	 */
	@Override
	public String getText() {
		StringRef s = new StringRef("");
		if (this.control != null) {
			CUtil.runOnUiThread(true, this.form.uiHandler, new UiTask() {
				@Override
				public void run() {
					s.value = control.getText().toString();
				}
			});
		}
		return s.value;
	}
	
	
	

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public View getView() {
		// The SWITCH container is null before attachTo and after detach, just as control is.
		if(this.style == ButtonStyle.SWITCH)
		{
			return this.switchContainer;
		}else
		return this.control;
	}

	/**
	 * A detached control returns the stored value as it was set, such as "Yes" or "2". An attached
	 * one reports "0" or "1" from isChecked.
	 */
	@Override
	public String getValueString() {
		// return as "0" or "1" strings
		if (this.control == null)
			return value;
		else {
			final StringRef s = new StringRef("");
			CUtil.runOnUiThread(true, this.form.uiHandler, new UiTask() {
				@Override
				public void run() {

					if (control.isChecked() == false)
						s.value = "0";
					else
						s.value = "1";
				}
			});;
			return s.value;
		}

	}
	
	

	/**
	 * Replaces the layout parameters with the current slot's size and position, then recomputes
	 * padding and images for that size.
	 */
	@Override
	public void refreshLayout() {
		if (this.control != null) {
			this.applyTextStyle();
			int i = this.form.layoutIndex;
			this.getView().setLayoutParams(
					new AbsoluteLayout.LayoutParams(
							this.form.toPixels(
									this.geometries[i].getWidth(), 1),
							this.form.toPixels(
									this.geometries[i].getHeight(), 2),
							this.form.toPixels(
									this.geometries[i].getX(), 1),
							this.form.toPixels(
									this.geometries[i].getY(), 2)));
			this.applyLayout();
		}
	}

	/**
	 * Toggles keep their own background. Switches colour the whole container. A parsing failure is
	 * swallowed, and the stored colour is still kept.
	 */
	@Override
	public void setBackColor(String c) {
		this.backgroundColor = c;
		if (this.control != null) {
			try {
				if (this.style == ButtonStyle.TOGGLE)
					return;

				if (this.style == ButtonStyle.SWITCH)
					this.switchContainer.setBackgroundColor(CUtil.parseBackgroundColor(
							c, form.resolveContext));
				else
					this.control.setBackgroundColor(CUtil.parseBackgroundColor(c, form.resolveContext));
				return;

			} catch (Exception err) {
			}
		}

	}

	/**
	 * Toggles are never padded. Switch containers and image check boxes are padded only for
	 * STANDARD. applyLayout then runs again, because its padding depends on the border style.
	 */
	@Override
	public void setBorderStyle(BorderStyle s) {
		this.borderStyle = s;
		if (this.control != null) {
			if (this.style == ButtonStyle.TOGGLE)
				((ToggleButtonView) this.control).padded=false;
			else if (this.style == ButtonStyle.SWITCH)
			{
				this.switchContainer.padded = s == BorderStyle.STANDARD;
				
			}

			else
			((ImageCheckBox) this.control).padded = s == BorderStyle.STANDARD;
			this.applyLayout();
		}
	}

	/**
	 * Toggles and switches keep the on and off texts set in attachTo. Only image check boxes show
	 * this text.
	 */
	@Override
	public void setText(String s) {
		this.text = s;
		if (this.control != null)
			CUtil.runOnUiThread(true, this.form.uiHandler, new UiTask() {
				@Override
				public void run() {

					if (style != ButtonStyle.TOGGLE && ButtonStyle.SWITCH != style)
						control.setText(s);
				}
			});
	}

	/**
	 * The display refresh runs only when a view exists. The stored flag is replayed by attachTo
	 * otherwise.
	 */
	@Override
	public void setEnabled(boolean v) {
		this.enabled = v;
		if (this.control != null) {
			this.control.setEnabled(v);
			this.display.refresh();
		}
	}

	@Override
	public void focus() {
		if (this.control != null)
			this.control.requestFocus();
	}

}
