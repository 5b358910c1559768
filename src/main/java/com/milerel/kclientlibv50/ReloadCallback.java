package com.milerel.kclientlibv50;

/**
 * Posted by ImageLoadTask so that loadImages runs on the UI thread.
 */
class ReloadCallback implements common.util.UiTask {

	final ImageLoadTask task;

	ReloadCallback(ImageLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.requestId != task.owner.requestCounter.get()) {
			// A newer load request has been made in the meantime
			return;
		}

		task.owner.loadImages();
	}

}
