/*
 * Downloads a remote image for an ImageTextControl off the UI thread, falling back to the
 * control's alternate image if the download gives an empty path. It stores the local path in the
 * owner's imagePath and posts a ReloadCallback so loadImages runs again on the UI thread. The
 * request id is compared with the owner's counter before and after each slow step, so a superseded
 * task stops without changing the owner.
 */
package com.milerel.kclientlibv50;

class ImageLoadTask implements Runnable {

	final ImageTextControl owner;  // The control whose image is loaded
	final int requestId;
	final String path;
	final String altPath;

	ImageLoadTask(
		ImageTextControl owner, int requestId, String path, String altPath
	) {
		this.owner = owner;
		this.requestId = requestId;
		this.path = path;
		this.altPath = altPath;
	}

	@Override
	public void run() {
		try {
			if (requestId != owner.requestCounter.get()) {
				// A newer load request has been made in the meantime
				return;
			}

			String p = CUtil.downloadFile(path, true);
			if (requestId != owner.requestCounter.get()) {
				return;
			}
	
			if (p.isEmpty()) {
				if (owner.stateMode != 3 &&
					!owner.altImagePath.isEmpty()
				) {
					if (altPath.indexOf("://") >= 0 && !CUtil.left(altPath, 7).equalsIgnoreCase("file://") &&
						!CUtil.left(altPath, 10).equalsIgnoreCase("content://")
					) {
						p = CUtil.downloadFile(
							altPath, true
						);
					} else {
						p = altPath;
					}
				}
			}
	
			if (requestId != owner.requestCounter.get()) {
				return;
			}
	
			// The next loadImages resolves this local path and so takes its local-file branch
			// instead of starting another download.
			owner.imagePath = p;
			if (owner.container != null) {
				CUtil.runOnUiThread(
					false,
					owner.form.uiHandler,
					new ReloadCallback(this)
				);
			}
		}
		catch (Exception e) {}
		catch (OutOfMemoryError eMem) {}

	}

}
