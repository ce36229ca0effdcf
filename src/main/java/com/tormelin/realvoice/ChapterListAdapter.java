/*
 * Lists a book's audio chapters, one row each, showing the name, the size of the chosen voice, and
 * either a coin price or download-state controls. ChapterViewHolder inflates a row, and bind
 * chooses price mode or state mode from the chapter's license and coin. Clicks on the state
 * controls go to the listener from setItemClickListener.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData.Response_1009_PandaChapterInfoForBinary;
import com.tormelin.netprotocol.ProtocolData.Response_1009_VoiceInfo;

public class ChapterListAdapter extends VoiceItemAdapter<Response_1009_PandaChapterInfoForBinary> {

	/**
	 * When true, the download and state controls are always hidden, and a licensed chapter whose
	 * coin is "0" is shown without a price.
	 */
	private boolean previewMode;

	public ChapterListAdapter(Context context,boolean previewMode) {
		super(context);
		this.previewMode = previewMode;
	}

	protected class ChapterViewHolder extends ViewHolder<Response_1009_PandaChapterInfoForBinary> {
		View background;
		View playingIndicator;
		TextView chapterName;
		TextView sizeText;
		TextView priceText;
		ImageView stateIcon;
		View downloadingIndicator;

		View rootView;

		public ChapterViewHolder() {
			super();
			// Inflated without a parent, so the layout_ attributes on the row's root in the XML
			// are not applied.
			rootView = LayoutInflater.from(context).inflate(R.layout.item_sound_chapter,null);
			background = rootView.findViewById(R.id.bg);
			playingIndicator = rootView.findViewById(R.id.playing);
			chapterName = (TextView) rootView.findViewById(R.id.chapter);
			sizeText = (TextView) rootView.findViewById(R.id.size);
			priceText = (TextView) rootView.findViewById(R.id.price);
			stateIcon = (ImageView) rootView.findViewById(R.id.states);
			downloadingIndicator = rootView.findViewById(R.id.downloading);
		}

		@Override
		public View createView() {
			return rootView;
		}

		/**
		 * License values "1" and "3" put the row in price mode; any other value shows the state
		 * controls.
		 */
		private boolean hasLicense(ItemWrapper<Response_1009_PandaChapterInfoForBinary> wrapper) {
			return "1".equals(wrapper.chapter.license) || "3".equals(wrapper.chapter.license);
		}

		@Override
		public void bind(ItemWrapper<Response_1009_PandaChapterInfoForBinary> wrapper) {
			background.setSelected(wrapper.selected);
			boolean hasLicense = hasLicense(wrapper);
			// Preview example: license "1" with coin "0" sets hasLicense false, so the price is
			// hidden and the state branch runs, though preview then hides its controls.
			if (previewMode && hasLicense) {
				hasLicense = !wrapper.chapter.coin.equals("0");
			}
			priceText.setVisibility(hasLicense ? View.VISIBLE : View.GONE);
			stateIcon.setVisibility(hasLicense ? View.GONE: View.VISIBLE);
			downloadingIndicator.setVisibility(hasLicense ? View.GONE: View.VISIBLE);
			String price = "";
			// License "3" shows the lock icon with empty text; other values show the coin icon
			// next to the coin amount.
			boolean thirdLicense = wrapper.chapter.license.equals("3");
			if (thirdLicense) {
				price = "";
			}else{
				price = wrapper.chapter.coin;
			}
			priceText.setCompoundDrawablesWithIntrinsicBounds(thirdLicense?R.drawable.dn_day_changdu_lock:R.drawable.changdu_coin, 0, 0, 0);

			chapterName.setText(wrapper.chapter.name);
			priceText.setText(price);

			// Default size text; the state switch below may replace it.
			sizeText.setText(getSelectedVoice(wrapper).voice_size);

			playingIndicator.setVisibility(wrapper.selected ? View.VISIBLE : View.GONE);
			chapterName.setSelected(wrapper.selected);

			if (!hasLicense) {
				// The icon's drawable level follows the download state; states outside 1 to 5 keep
				// the size text set above.
				stateIcon.setImageLevel(wrapper.state);
				switch (wrapper.state) {
					case 1:
						sizeText.setText(getSelectedVoice(wrapper).voice_size);
						break;
					case 2:
						sizeText.setText(wrapper.progress + "%");
						break;
					case 3:
						sizeText.setText(R.string.ranking_string);
						break;
					case 4:
						sizeText.setText(R.string.stop_string);
						break;
					case 5:
						sizeText.setText(getSelectedVoice(wrapper).voice_size);
						break;
				}
				// The wrapper rides along as the view tag so the shared click listener can read
				// which item was clicked; the listener is captured at bind time, so set it before
				// rows bind.
				stateIcon.setTag(wrapper);
				stateIcon.setOnClickListener(itemClickListener);
				downloadingIndicator.setTag(wrapper);
				downloadingIndicator.setOnClickListener(itemClickListener);
				// state 2 shows the download progress
				if (wrapper.state == 2) {
					downloadingIndicator.setVisibility(View.VISIBLE);
					stateIcon.setVisibility(View.GONE);
				}else{
					downloadingIndicator.setVisibility(View.GONE);
					stateIcon.setVisibility(View.VISIBLE);
				}
				if (previewMode) {
					downloadingIndicator.setVisibility(View.GONE);
					stateIcon.setVisibility(View.GONE);
				}
			}

			if (previewMode && getSelectedVoice(wrapper).voice_url.isEmpty()) {
				downloadingIndicator.setVisibility(View.GONE);
				stateIcon.setVisibility(View.GONE);
			}
		}
	}

	private View.OnClickListener itemClickListener;

	@Override
	public void setItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}


	/**
	 * Uses the voice at the quality index when the list is long enough, else the first; for
	 * example, two voices with quality 2 gives index 0. The list must not be empty.
	 */
	private Response_1009_VoiceInfo getSelectedVoice(ItemWrapper<Response_1009_PandaChapterInfoForBinary> wrapper) {
		if (wrapper.chapter.voices.size() > voiceQuality) {
			return wrapper.chapter.voices.get(voiceQuality);
		}else{
			return wrapper.chapter.voices.get(0);
		}
	}

	/**
	 * Read once when the adapter is built, so a later quality change reaches only new adapters; a
	 * stored 3 is resolved by the current network here.
	 */
	private int voiceQuality = RealVoiceSettings.getVoiceQuality();

	@Override
	protected ViewHolder<Response_1009_PandaChapterInfoForBinary> createHolder() {
		return new ChapterViewHolder();
	}
}
