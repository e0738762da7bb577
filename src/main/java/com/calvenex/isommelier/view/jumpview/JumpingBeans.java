package com.calvenex.isommelier.view.jumpview;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Three dots after a TextView's text that jump one after the other, as a "working" hint.
 * stopJumping removes the dots again, so building anew on the same TextView does not pile them up.
 */
public class JumpingBeans {

	private static final String DOTS = "...";
	private static final int LOOP_DURATION = 1300;
	/** Part of the loop each dot spends in the air, and the delay between two dots. */
	private static final float JUMP_FRACTION = 0.35f;
	private static final float DOT_DELAY = 0.15f;

	private final TextView textView;
	private final JumpingSpan[] spans;
	private final ValueAnimator animator;

	private JumpingBeans(TextView textView) {
		this.textView = textView;
		CharSequence text = removeDots(textView.getText());
		SpannableStringBuilder sbb = new SpannableStringBuilder(text);
		int start = sbb.length();
		sbb.append(DOTS);
		spans = new JumpingSpan[DOTS.length()];
		for (int i = 0; i < spans.length; i++) {
			spans[i] = new JumpingSpan();
			sbb.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(sbb);

		final float jumpHeight = textView.getTextSize() / 4f;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(LOOP_DURATION);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				for (int i = 0; i < spans.length; i++) {
					float t = (fraction - i * DOT_DELAY) / JUMP_FRACTION;
					spans[i].shift = t > 0 && t < 1 ? (int) (-jumpHeight * Math.sin(Math.PI * t)) : 0;
				}
				JumpingBeans.this.textView.invalidate();
			}
		});
		animator.start();
	}

	/** Stops the dots and takes them off the text, if the text still has them. */
	public void stopJumping() {
		animator.cancel();
		CharSequence text = textView.getText();
		CharSequence stripped = removeDots(text);
		if (stripped != text) {
			textView.setText(stripped);
		}
	}

	/** The text without jumping dots added earlier, or the same text when it has none. */
	private static CharSequence removeDots(CharSequence text) {
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			JumpingSpan[] old = spanned.getSpans(0, spanned.length(), JumpingSpan.class);
			if (old.length > 0) {
				int start = spanned.length();
				for (JumpingSpan span : old) {
					start = Math.min(start, spanned.getSpanStart(span));
				}
				SpannableStringBuilder sbb = new SpannableStringBuilder(spanned, 0, start);
				for (JumpingSpan span : old) {
					sbb.removeSpan(span);
				}
				return sbb;
			}
		}
		return text;
	}

	public static class Builder {

		private TextView textView;

		public Builder() {
		}

		public Builder appendJumpingDots(TextView textView) {
			this.textView = textView;
			return this;
		}

		public JumpingBeans build() {
			return new JumpingBeans(textView);
		}
	}

	/** Raises its character by shift px. */
	private static class JumpingSpan extends MetricAffectingSpan {

		int shift;

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift += shift;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += shift;
		}
	}
}
