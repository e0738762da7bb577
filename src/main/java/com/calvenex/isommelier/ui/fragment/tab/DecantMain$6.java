/*
 * Timed image rotation that advances the picture index, plays scaleAnimation, shows the next image
 * and reposts animChangeImage after 8 s.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.util.LogHelper;

class DecantMain$6 implements Runnable {
	final DecantMain decantMain;

	DecantMain$6(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void run() {
		// The index cycles 0, 1, 2, 3, 0: from 3 it goes to 4 and is reset to 0, so anim_images
		// needs at least four entries.
		this.decantMain.position = (1 + this.decantMain.position);
		if (this.decantMain.position == 4)
			this.decantMain.position = 0;

		LogHelper.i("aaaaa", "" + this.decantMain.position);
		this.decantMain.isommeierView.startAnimation(this.decantMain.scaleAnimation);
		this.decantMain.isommeierView
				.setImageResource(this.decantMain.anim_images[this.decantMain.position]);
		this.decantMain.handler.postDelayed(this.decantMain.animChangeImage, 8000L);
	}
}
