/*
 * Builds each row from the first child of a FormChildItem, read as PortalItem_Style5. getView
 * inflates the layout once per recycled view and wires listeners that capture that view's holder.
 * It then clears currentItem and calls bindItem, which fills titles, content, covers, the foldable
 * introduction and the voice clip. Fold state is kept per item in its extras Bundle, but it is
 * copied into the shared expanded and limitLines fields before applyExpandState reads them. One
 * creator-wide MediaPlayer plays clips, and a Handler reposts progressUpdater to move the seek bar
 * of the row bound last with a voice clip.
 */
package com.tormelin.zone.adapter.creator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.SuperWebView;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style5;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style5_Img;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.adapter.AdapterItem;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.SslHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the row for a Style5 portal item: title, subtitle, HTML content as a link or a web view,
 * a collapsible introduction, up to three covers and a voice clip player. getView binds the item on
 * every call.
 */
public class WinMsgItemCreator extends BaseItemCreator<FormChildItem>
{
	private static final String TAG = "WinMsgItemCreator";
	/**
	 * Passed with the HTML body to ViewHelper.wrapLineHeight before the web view loads it.
	 */
	private static final int CONTENT_LIMIT = 27;
	/**
	 * Set on every getView call, but read only when a new view is inflated, to set the first cover
	 * visibility.
	 */
	private ProtocolData.PortalItem_Style5 portalStyle;
	private IDrawablePullover pullover;
	private Context context;
	/**
	 * The one player for this creator. A tap on a different clip releases it before creating the
	 * next, and completion releases it and sets it to null.
	 */
	public MediaPlayer mediaPlayer;
	/**
	 * Views of the row bound last with a voice clip; progressUpdater writes to voiceSeekBar,
	 * whichever row started playback.
	 */
	public TextView voiceTextView;
	public SeekBar voiceSeekBar;
	/**
	 * Static weak links shared by all creators. progressUpdater stops when playingPlayer is null
	 * or its player has been collected.
	 */
	public static WeakReference<MediaPlayer> playingPlayer;
	public static WeakReference<TextView> playingVoiceText;

	/**
	 * True while the introduction is clamped to maxRows; after each bind or toggle it is the
	 * inverse of expanded.
	 */
	private boolean limitLines = true;
	/**
	 * The item last bound. bindItem skips all work for the same instance, and getView clears this
	 * field so its own calls always bind.
	 */
	private FormChildItem currentItem;
	private long playStartTime = 0;
	private long playPauseTime = 0;
	private long playDuration = 0;
	private long playElapsed = 0;
	/**
	 * Address the current player was created for. A tap on the same address toggles pause and
	 * resume instead of creating a new player.
	 */
	private String playingAddress;

	/**
	 * A missing Bundle or a missing key counts as shown, so new items report true.
	 */
	private boolean isExtendShown(AdapterItem item)
	{
		return item.extras == null || item.extras.getBoolean("item_show_extend", true);
	}

	private void setExtendShown(AdapterItem item, boolean isShow)
	{
		// The Bundle is created only on the first write, so items that never change state carry no
		// extras.
		if (item.extras == null)
		{
			item.extras = new Bundle();
		}
		item.extras.putBoolean("item_show_extend", isShow);
	}

	private boolean isExpanded(AdapterItem item)
	{
		// A missing Bundle or key reads as collapsed.
		return item.extras != null && item.extras.getBoolean("item_expanded", false);
	}

	private void setExpanded(AdapterItem item, boolean isExpanded)
	{
		if (item.extras == null)
		{
			item.extras = new Bundle();
		}
		item.extras.putBoolean("item_expanded", isExpanded);
	}

	/**
	 * Cover taps only report the click to Sensors. The early return when AppUtils.isFrameEnabled
	 * rejects the view's hash within 1000 ms reports it too.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(final View v)
		{
			if (!AppUtils.isFrameEnabled(v.hashCode(), 1000))
			{
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}

			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Fold state of the row bound or toggled last, shared by all rows. applyExpandState reads this
	 * field, not the item's extras, so callers must set it first.
	 */
	boolean expanded = false;

	/**
	 * 1. 内容超过最大行数，才展示操作按钮
	 *
	 * <p>
	 * 2. 按钮展示，两种状态
	 * <p>
	 * a) 收起状态 (默认从启动位配置中解析)
	 * <p>
	 * b) 展开状态 (点击收起按钮)
	 */
	private void applyExpandState(View expander, TextView introduceText)
	{
		// The expander's tag is the row's item; bindItem sets it before the first call here, and
		// the click listener depends on it.
		FormChildItem item = (FormChildItem) expander.getTag();
		ImageView rightExtendIcon = (ImageView) expander;
		ArrayList<PortalItem_BaseStyle> dataItemList = (ArrayList<PortalItem_BaseStyle>) item.children;
		PortalItem_Style5 addStyle = (PortalItem_Style5) dataItemList.get(0);

		if (item != null)
		{
			// Records on the item that its extend is no longer shown; isExtendShown then returns
			// false on later binds.
			setExtendShown(item, false);
		}

		if (introduceText != null)
		{
			// A maxRows of zero or less keeps whatever line limit bindItem already set.
			if (addStyle.maxRows > 0)
			{
				//当「当前收展状态」==「收起」时,参与计算的真实行数应该为「隐藏后即启动位的最大行数」
				introduceText.setMaxLines(expanded ? Integer.MAX_VALUE : addStyle.maxRows);
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightExtendIcon.getLayoutParams();
			int mar = 0;
			// Below API 21 a collapsed icon gets a bottom margin of lineSpacing, and an expanded
			// one gets 0; for example, lineSpacing 6 gives 6 px collapsed. From API 21 the margin
			// is 0 both ways. Either way it replaces the margin set in getView.
			if (Build.VERSION.SDK_INT < 21)
			{
				mar = lineSpacing;
			}
			params.bottomMargin = expanded ? 0 : mar;
			// The icon's selected state follows expanded, so its drawable can differ between the
			// two states.
			rightExtendIcon.setSelected(expanded);
			rightExtendIcon.setLayoutParams(params);
		}
	}

	/**
	 * Built on the thread that creates the creator; progressUpdater runs on that thread's looper.
	 */
	Handler handler = new Handler();

	/**
	 * Copies the player's position to voiceSeekBar and reposts itself every 900 ms. Any exception
	 * is logged and ends the chain, because the repost is then skipped.
	 */
	Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				if (playingPlayer == null || playingPlayer.get() == null)
				{
					return;
				}
				voiceSeekBar.setProgress(playingPlayer.get().getCurrentPosition());
				handler.postDelayed(WinMsgItemCreator.this.progressUpdater, 900);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Seeks only for user drags. progress is passed straight to seekTo as milliseconds, because
	 * the tap handler sets the bar's max to the clip duration.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		int scaledProgress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (mediaPlayer != null && fromUser)
			{
				scaledProgress = mediaPlayer.getDuration() * progress / seekBar.getMax();
				mediaPlayer.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@SensorsDataInstrumented
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}
	};

	/**
	 * Extra line spacing of the introduction in px, read on each inflate; used for the icon margin
	 * below API 21.
	 */
	private int lineSpacing = 0;

	/**
	 * Fills the holder from the item's first child. The whole body is skipped when dataItem is the
	 * instance already in currentItem.
	 */
	protected void bindItem(WinMsgViewHolder holder, FormChildItem dataItem, IDrawablePullover pullover, Context context)
	{
		float titleMarginDp = 10f;
		// Starts at 10 dp; inside the bind it is replaced by the value that depends on title and
		// subtitle.
		int introduceMarginTop = AppUtils.dpToPxInt(titleMarginDp);
		if (currentItem != dataItem)
		{
			currentItem = dataItem;
			boolean isExtendShown = isExtendShown(currentItem);
			ArrayList<PortalItem_BaseStyle> dataItemList = (ArrayList<PortalItem_BaseStyle>) currentItem.children;
			PortalItem_Style5 addStyle = (PortalItem_Style5) dataItemList.get(0);
			// Subtitle top margin: 10 dp when there is no title, 2 dp below a title.
			holder.paramsSubtitle.topMargin = AppUtils.dpToPxInt(TextUtils.isEmpty(addStyle.title) ? titleMarginDp : 2f);
			// Introduction top margin: 10 dp when both title and subtitle are empty, otherwise 4
			// dp.
			introduceMarginTop = TextUtils.isEmpty(addStyle.title) && TextUtils.isEmpty(addStyle.subTitle) ? AppUtils.dpToPxInt(titleMarginDp) : AppUtils.dpToPxInt(4f);
			List<PortalItem_Style5_Img> imgs = (List<PortalItem_Style5_Img>) addStyle.IntroceImg;
			this.pullover = DrawablePulloverHolder.getPuller();
			holder.bindCovers(imgs);
			boolean hasTitle = !TextUtils.isEmpty(addStyle.title);
			holder.titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
			if (hasTitle)
			{
				holder.titleView.setText(addStyle.title);
			}
			boolean hasSubTitle = !TextUtils.isEmpty(addStyle.subTitle);
			holder.subTitleView.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
			if (hasSubTitle)
			{
				holder.subTitleView.setText(addStyle.subTitle);
				holder.paramsSubtitle.topMargin = AppUtils.dpToPxInt(TextUtils.isEmpty(addStyle.title) ? titleMarginDp : 2f);
			}

			// A body that is only "<br>" after trimming counts as having no content.
			boolean hasContent = !TextUtils.isEmpty(addStyle.innerHtml) && !"<br>".equals(addStyle.innerHtml.trim());
			boolean hasOpenUrl = !TextUtils.isEmpty(addStyle.href);
			// Content with an href shows as underlined link text, whose tag holds the URL for the
			// tap handler set in getView. Content without an href goes to the web view below.
			holder.extendText.setVisibility(hasContent && hasOpenUrl ? View.VISIBLE : View.GONE);
			if (hasContent && hasOpenUrl)
			{
				Spanned charSequence = Html.fromHtml(addStyle.innerHtml);
				holder.extendText.setText(charSequence);
				holder.extendText.setTag(addStyle.href);
			}
			if (hasContent && !hasOpenUrl)
			{
				holder.contentLayout.setPadding(0, 0, 0, 0);
				holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.uniform_line));
				SuperWebView superWebView = null;
				// titleView's tag holds the ViewStub until the first inflate. Clearing it marks
				// that the holder now owns a web view, which later binds reuse through
				// holder.webView.
				if (holder.titleView.getTag() != null)
				{
					// webview是以viewstub的形式
					ViewStub viewStub = (ViewStub) holder.titleView.getTag();
					View view = viewStub.inflate();
					superWebView = (SuperWebView) view.findViewById(R.id.superwebview);
					holder.titleView.setTag(null);

					try
					{
						superWebView.getSettings().setJavaScriptEnabled(true);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					superWebView.setBackgroundColor(context.getResources().getColor(R.color.common_background));
					superWebView.setWebViewClient(new SslWebViewClient(context));
					holder.webView = superWebView;
				} else
				{
					superWebView = holder.webView;
				}
				final String HtmllineHeight = ViewHelper.wrapLineHeight(addStyle.innerHtml, CONTENT_LIMIT);
				superWebView.loadDataWithBaseURL("", HtmllineHeight, "text/html", "utf-8", "");
				SensorsDataAutoTrackHelper.loadDataWithBaseURL2(superWebView, "", HtmllineHeight, "text/html", "utf-8", "");
			}
			if (holder.webView != null)
			{
				// Hides a web view inflated for an earlier item when this item has no web content.
				holder.webView.setVisibility(hasContent && !hasOpenUrl ? View.VISIBLE : View.GONE);
			}
			boolean hasIntroduce = !TextUtils.isEmpty(addStyle.introduce);
			boolean hasVoice = !TextUtils.isEmpty(addStyle.voiceAddress);

			// Visibility depends on the item's extend flag; when there is an introduction, the
			// line-count check below overrides it.
			holder.rightExtendIcon.setVisibility(isExtendShown ? View.GONE : View.VISIBLE);

			holder.introduceText.setVisibility(hasIntroduce ? View.VISIBLE : View.GONE);

			if (hasIntroduce)
			{
				// Restores this item's own fold state into the shared fields before the text is
				// clamped.
				expanded = isExpanded(currentItem);
				limitLines = !expanded;
				holder.introduceLayoutParams.topMargin = introduceMarginTop;
				// A maxRows of zero or less means no limit, so the icon below never shows for such
				// items.
				int maxRows = addStyle.maxRows > 0 ? addStyle.maxRows : Integer.MAX_VALUE;
				holder.introduceText.setMaxLines(limitLines ? maxRows : Integer.MAX_VALUE);
				try
				{
					// Newlines become <br/> so that Html.fromHtml keeps the line breaks. A parse
					// exception is logged and leaves the earlier text in place.
					holder.introduceText.setText(Html.fromHtml(addStyle.introduce.replaceAll("[\\n]", "<br/>")));
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// The item is stored on the icon so that the toggle listener and applyExpandState
				// can read and write its fold state.
				holder.rightExtendIcon.setTag(currentItem);
				applyExpandState(holder.rightExtendIcon, holder.introduceText);
				String content = holder.introduceText.getText().toString();
				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				// The text is measured at screen width minus 15 dp on each side, without the
				// max-lines clamp. For example, a 1080 px screen at density 3 gives 1080 − 90 =
				// 990 px. With maxRows 3, five measured lines show the icon and three lines hide
				// it.
				int limitLength = displayMetrics.widthPixels - AppUtils.dpToPxInt(15f) * 2;
				StaticLayout staticLayout = new StaticLayout(content, holder.introduceText.getPaint(), limitLength, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
				int lineCount = staticLayout.getLineCount();
				//当「启动位最大行数」>= 「真实内容行数」，不显示指示图标；即无需折叠、展开操作
				holder.rightExtendIcon.setVisibility(maxRows < lineCount ? View.VISIBLE : View.GONE);
			}

			if (hasVoice)
			{
				holder.voiceLayout.setVisibility(View.VISIBLE);
				holder.voiceSeekBar.setVisibility(View.VISIBLE);
				// Points the shared voice fields at this row, so progressUpdater moves this row's
				// bar from now on.
				voiceTextView = holder.voiceText;
				playingVoiceText = new WeakReference<>(voiceTextView);
				holder.voiceText.setText(addStyle.voiceTitle);
				holder.voiceTimeText.setText(addStyle.voiceLong);
				voiceSeekBar = holder.voiceSeekBar;
				voiceSeekBar.setOnSeekBarChangeListener(seekBarListener);
				final String voiceAddress = addStyle.voiceAddress;
				holder.voiceLayout.setOnClickListener(new View.OnClickListener()
				{
					@SensorsDataInstrumented
					@Override
					public void onClick(View v)
					{
						// An existing player for this clip toggles between pause and resume. A
						// selected label means paused or stopped.
						if (mediaPlayer != null && voiceAddress.equals(playingAddress))
						{
							if (mediaPlayer.isPlaying())
							{
								mediaPlayer.pause();
								holder.voiceText.setSelected(true);
							} else
							{
								mediaPlayer.start();
								holder.voiceText.setSelected(false);
							}
						} else
						{
							// A different clip, or no player: any old player is released before a
							// new one is made.
							if (mediaPlayer != null)
							{
								mediaPlayer.release();
								mediaPlayer = null;
							}
							Analytics.logEventWithValue(context, "30020", "书城_详情_有声预读");
							holder.voiceText.setSelected(false);
							Uri uri = Uri.parse(voiceAddress);
							// MediaPlayer.create returns an already prepared player, or null when
							// the source cannot be opened; null takes the else branch below.
							mediaPlayer = MediaPlayer.create(context, uri);
							playingAddress = voiceAddress;
							// Published statically so that progressUpdater reads the new player.
							playingPlayer = new WeakReference(mediaPlayer);
							if (mediaPlayer != null)
							{
								try
								{
									mediaPlayer.prepare();
								} catch (IllegalStateException e)
								{
									e.printStackTrace();
								} catch (IOException e)
								{
									e.printStackTrace();
								}
								mediaPlayer.start();
								// Starts the 900 ms progress chain and sets the bar's max to the
								// duration in ms, which onProgressChanged relies on.
								handler.post(progressUpdater);
								holder.voiceSeekBar.setMax(mediaPlayer.getDuration());
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
								{
									@Override
									public void onCompletion(MediaPlayer mp)
									{
										// Releasing and clearing the player makes the next tap
										// create a fresh one; the selected label marks the clip as
										// stopped.
										mediaPlayer.release();
										holder.voiceText.setSelected(true);
										mediaPlayer = null;
									}
								});
								mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
								{
									@Override
									public boolean onError(MediaPlayer mp, int what, int extra)
									{
										// Resets the player and shows a toast. Returning false
										// also lets MediaPlayer call the completion listener.
										mediaPlayer.reset();
										ToastHelper.queueShortRes(R.string.cannot_play);
										return false;
									}
								});
							} else
							{
								// No player could be created: the label is marked stopped, a toast
								// is shown, and the click is reported before returning.
								holder.voiceText.setSelected(true);
								ToastHelper.queueShortRes(R.string.cannot_play);
								SensorsDataAutoTrackHelper.trackViewOnClick(v);
								return;
							}
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			} else
			{
				holder.voiceLayout.setVisibility(View.GONE);
				holder.voiceSeekBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates style_win_msg only when convertView has no holder tag. The listeners wired here
	 * capture that new holder. Binding always follows, whether the view was new or reused.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(Context context, IDrawablePullover puller, FormChildItem dataItem, View convertView, ViewGroup parent)
	{
		{
			currentItem = dataItem;
			ArrayList<PortalItem_BaseStyle> dataItemList = (ArrayList<PortalItem_BaseStyle>) currentItem.children;
			portalStyle = (PortalItem_Style5) dataItemList.get(0);

			WinMsgViewHolder holder;
			if (convertView != null && convertView.getTag() instanceof ViewHolder)
			{
				holder = (WinMsgViewHolder) convertView.getTag();
			} else
			{
				holder = new WinMsgViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.style_win_msg, null);
				View introceLayout = view.findViewById(R.id.carton_introduce);
				holder.introLayout = (LinearLayout) introceLayout;
				List<PortalItem_Style5_Img> imgs = portalStyle.IntroceImg;
				holder.coverViews[0] = (StyleBookCoverView) introceLayout.findViewById(R.id.introce_img1);
				holder.coverViews[1] = (StyleBookCoverView) introceLayout.findViewById(R.id.introce_img2);
				holder.coverViews[2] = (StyleBookCoverView) introceLayout.findViewById(R.id.introce_img3);
				// Sets the first cover visibility from portalStyle; bindCovers applies it again on
				// every bind.
				holder.introLayout.setVisibility(imgs.isEmpty() ? View.GONE : View.VISIBLE);
				int size = imgs.size();
				for (int i = 0; i < 3; i++)
				{
					holder.coverViews[i].setVisibility(size > i ? View.VISIBLE : View.INVISIBLE);
				}
				// bindCovers passes this field to the pullover, so it must be set before the first
				// bind.
				this.context = context;

				for (int i = holder.coverViews.length - 1; i >= 0; i--)
				{
					holder.coverViews[i].setOnClickListener(clickListener);
				}

				RelativeLayout winMsg = (RelativeLayout) view.findViewById(R.id.win_msg);
				LinearLayout layout = (LinearLayout) winMsg.findViewById(R.id.layout);

				holder.contentLayout = layout;
				holder.titleView = (TextView) holder.contentLayout.findViewById(R.id.titleView);
				holder.subTitleView = (TextView) holder.contentLayout.findViewById(R.id.subTitleView);
				holder.paramsSubtitle = (LinearLayout.LayoutParams) holder.subTitleView.getLayoutParams();
				holder.extendText = (TextView) holder.contentLayout.findViewById(R.id.extend);
				holder.extendText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.extendText.getPaint().setAntiAlias(true);
				// Opens the href stored in the tag in ShowInfoBrowserActivity under
				// code_visit_url. An empty URL, or a tap that isFrameEnabled rejects, only reports
				// the click.
				holder.extendText.setOnClickListener(new View.OnClickListener()
				{
					@Override
					@SensorsDataInstrumented
					public void onClick(final View v)
					{
						if (!AppUtils.isFrameEnabled(v.hashCode(), 1000))
						{
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}

						String url = (String) v.getTag();
						if (StringUtil.isEmpty(url))
						{
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						Intent intent = new Intent(context, ShowInfoBrowserActivity.class);
						intent.putExtra("code_visit_url", url);
						context.startActivity(intent);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				// Stores the ViewStub on titleView until bindItem first needs the web view.
				holder.titleView.setTag(holder.contentLayout.findViewById(R.id.superwebviewlayout));

				RelativeLayout voiceLayout = (RelativeLayout) holder.contentLayout.findViewById(R.id.layoutvoice);
				holder.voiceText = (TextView) voiceLayout.findViewById(R.id.voiceText);
				holder.voiceTimeText = (TextView) voiceLayout.findViewById(R.id.voiceTimeText);
				holder.voiceLayout = voiceLayout;
				holder.voiceSeekBar = (SeekBar) holder.contentLayout.findViewById(R.id.seekbar);
				holder.introduceText = (TextView) holder.contentLayout.findViewById(R.id.introduce);
				holder.introduceLayoutParams = (LinearLayout.LayoutParams) holder.introduceText.getLayoutParams();
				holder.rightExtendIcon = (ImageView) winMsg.findViewById(R.id.rightExtend);
				holder.rightExtendIcon.setOnClickListener(new View.OnClickListener()
				{
					@SensorsDataInstrumented
					@Override
					public void onClick(View v)
					{
						// Each item keeps its own expand state. expanded and limitLines hold the
						// state of the row just toggled.
						expanded = !isExpanded((AdapterItem) v.getTag());
						setExpanded((AdapterItem) v.getTag(), expanded);
						limitLines = !expanded;
						// The introduction passed here is the one captured with this holder, the
						// same row whose icon was tapped.
						applyExpandState(v, holder.introduceText);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				holder.rightExtendIcon.setVisibility(View.GONE);
				try
				{
					// getLineSpacingExtra is missing on older platforms; a NoSuchMethodError there
					// leaves lineSpacing at 0.
					lineSpacing = (int) holder.introduceText.getLineSpacingExtra();
				} catch (NoSuchMethodError e)
				{
					e.printStackTrace();
					lineSpacing = 0;
				}
				holder.introduceText.getLineHeight();

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightExtendIcon.getLayoutParams();
				// Initial icon margin is 5 dp, plus lineSpacing below API 21. applyExpandState
				// replaces it on each bind that has an introduction.
				if (Build.VERSION.SDK_INT < 21)
				{
					layoutParams.bottomMargin = lineSpacing + AppUtils.getFrameDpInt(5);
				} else
				{
					layoutParams.bottomMargin = AppUtils.getFrameDpInt(5);
				}
				// A tap anywhere on the content toggles the fold, but only while the icon is
				// visible.
				holder.contentLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					@SensorsDataInstrumented
					public void onClick(View view)
					{
						ImageView extendIcon = holder.rightExtendIcon;
						if (extendIcon != null && extendIcon.getVisibility() == View.VISIBLE)
							extendIcon.performClick();
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
					}
				});

				// The holder stored as the tag is what the instanceof check above finds when the
				// view is reused.
				convertView = view;
				convertView.setTag(holder);
			}
			// currentItem was set to dataItem above. Resetting it lets bindItem fill the view
			// instead of skipping it.
			currentItem = null;
			bindItem(holder, dataItem, puller, context);
		}
		return convertView;
	}

	private class WinMsgViewHolder implements ViewHolder
	{
		/**
		 * Exactly three cover slots, matching the three cover ids in the layout.
		 */
		public StyleBookCoverView[] coverViews = new StyleBookCoverView[3];
		public LinearLayout contentLayout;
		public TextView titleView;
		public TextView subTitleView;
		public TextView extendText;
		public RelativeLayout voiceLayout;
		public TextView voiceText;
		public TextView voiceTimeText;
		public SeekBar voiceSeekBar;
		public TextView introduceText;
		public SuperWebView webView;
		public ImageView rightExtendIcon;
		public LinearLayout introLayout;
		LinearLayout.LayoutParams paramsSubtitle;
		public LinearLayout.LayoutParams introduceLayoutParams;
		/**
		 * Taken from DrawablePulloverHolder when the holder is built; bindCovers loads covers
		 * through it.
		 */
		private IDrawablePullover pullover;

		private WinMsgViewHolder()
		{
			pullover = DrawablePulloverHolder.getPuller();
		}

		/**
		 * Binds at most three covers. An empty list hides the cover row, and unused slots are
		 * INVISIBLE. Each cover's tag holds the whole list.
		 */
		public void bindCovers(List<ProtocolData.PortalItem_Style5_Img> imgs)
		{
			introLayout.setVisibility(imgs.isEmpty() ? View.GONE : View.VISIBLE);
			for (int i = 0; i < coverViews.length; i++)
			{
				coverViews[i].setVisibility(imgs.size() > i ? View.VISIBLE : View.INVISIBLE);
			}
			if (coverViews != null && !imgs.isEmpty())
			{
				for (int i = 0; i < imgs.size() && i < coverViews.length; i++)
				{
					coverViews[i].setTag(imgs);
					pullover.pullDrawable(context, imgs.get(i).Img, 0, 0, 0, null);
					coverViews[i].setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
					coverViews[i].setBookCover(imgs.get(i).Img, 0, pullover);
				}
			}
		}
	}

	/**
	 * Continues past an SSL error only when SslHelper.shouldIgnoreSslError allows it, otherwise cancels
	 * the load.
	 */
	private static class SslWebViewClient extends WebViewClient
	{
		/**
		 * shouldOverrideUrlLoading casts this to Activity, so the context given to the creator
		 * must be one.
		 */
		private Context context;

		public SslWebViewClient(Context context)
		{
			this.context = context;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			if (SslHelper.shouldIgnoreSslError())
			{
				handler.proceed();
			} else
			{
				handler.cancel();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Sends the URL through ZoneConfig.passThrough to NdActionDispatcher. When the
			// listener is called, tel: URLs open the dialer and other non-empty URLs open
			// ShowInfoBrowserActivity with a signed URL. The dispatcher's result decides whether
			// the WebView skips the load.
			return NdActionDispatcher.create((Activity) context).dispatch(view, ZoneConfig.passThrough(url), new NdAction.DispatchListener()
			{
				@Override
				public boolean onDispatched(final WebView webView, String requestUrl)
				{
					if (!TextUtils.isEmpty(requestUrl))
					{
						if (requestUrl.startsWith("tel:"))
						{
							Uri uri = Uri.parse(requestUrl);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							context.startActivity(it);
						} else
						{
							Intent intent = new Intent(context, ShowInfoBrowserActivity.class);
							intent.putExtra("code_visit_url", UrlUtils.signUrlWithContext(context, requestUrl));

							context.startActivity(intent);
						}
					}
					return true;
				}
			}, null, false);
		}
	}
}
