/*
 * Form for reporting an error in a book chapter: the user picks one of eight error types, may add
 * a comment and submits through ChapterErrorReporter. start builds the launching Intent; onCreate
 * reads those extras back and shows the book and chapter names. onClick keeps at most one type
 * selected and enables the commit button once a type is chosen. Commit calls submitReport, which
 * sends the selected type's label text with the comment. A reply with resultState 10000 thanks the
 * user and closes the screen.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.ChapterErrorReporter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ReadErrorReportActivity extends BaseActivity implements OnClickListener 
{
	private static final String KEY_BOOK_ID = "bookId";
	private static final String KEY_BOOK_NAME = "bookName";
	private static final String KEY_CHAPTER_INDEX = "chapterIndex";
	private static final String KEY_CHAPTER_NAME = "chapterName";
	
	public String bookId;
	public String bookName;
	public int chapterIndex;
	public String chapterName;
	
	private NavigationBar navigationBar;
	private TextView bookNameView;
	private TextView chapterNameView;
	
	private TextView[] errorTypeViews;
	private TextView commentView;
	
	private View commitButton;
	
	private ChapterErrorReporter reporter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_read_error_report);
		reporter = new ChapterErrorReporter();
		initView();
		
		bookId = getIntent().getStringExtra(KEY_BOOK_ID);
		bookName = getIntent().getStringExtra(KEY_BOOK_NAME);
		// A missing chapter index reads as 0.
		chapterIndex = getIntent().getIntExtra(KEY_CHAPTER_INDEX, 0);
		chapterName = getIntent().getStringExtra(KEY_CHAPTER_NAME);
		
		navigationBar.setUpLeftListener(new OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) 
			{
				AppUtils.refreshView(commentView);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		showBookInfo();
	}
	
	private void initView()
	{
		navigationBar = (NavigationBar) findViewById(R.id.topBar);
		bookNameView = (TextView) findViewById(R.id.bookName);
		chapterNameView = (TextView) findViewById(R.id.chapterName);
		commentView = (TextView) findViewById(R.id.comment);
		
		commitButton = findViewById(R.id.commit);
		
		// Ids error_report_type_1 to error_report_type_8 are looked up by name at run time, so the
		// layout must define all eight or setting the listener fails on null.
		int size = 8;
		errorTypeViews = new TextView[size];
		for (int index = 0; index < size; index++)
		{
			errorTypeViews[index] = (TextView) findViewById(getResources().getIdentifier("error_report_type_" + (index + 1), "id", getPackageName()));
			errorTypeViews[index].setOnClickListener(this);
		}
		
		commitButton.setOnClickListener(this);
	}
	
	/**
	 * The report's type is the label text of the selected view, not an index; with none selected
	 * nothing is sent and no message is shown. A non-10000 result shows the server's errMsg, and
	 * onError shows only the numeric code.
	 */
	private void submitReport()
	{
		String errorType = "";
		for (int index = 0, size = errorTypeViews.length; index < size; index++)
		{
			if (errorTypeViews[index].isSelected())
			{
				errorType = errorTypeViews[index].getText().toString();
			}
		}
		
		if (StringUtil.isEmpty(errorType))
		{
			return;
		}
		
		String comment = commentView.getText().toString();
		
		showWaiting(0);
		reporter.reportChapterError(bookId, chapterIndex, errorType, comment, new DataListener<ProtocolData.BaseResponse>()
		{			
			@Override
			public void onPulled(int siteId, ProtocolData.BaseResponse result, DataResult extDo)
			{
				hideWaiting();
				
				if (result == null)
					return;

				if (result.resultState == 10000)
				{
					ToastHelper.showShortText(ResourceUtil.getString(R.string.thanks_to_feedback));
					ReadErrorReportActivity.this.finish();	
				}
				else
				{
					ToastHelper.showShortText(result.errMsg);
				}
			}

			@Override
			public void onError(int siteId, int code, DataResult extDo)
			{
				hideWaiting();
				ToastHelper.showShortText(String.valueOf(code));
			}

			@Override
			public void onException(int siteId, int code, DataResult extDo, Throwable e)
			{
				DataListenerHelper.notifyException(this, siteId, code, extDo, e);
			}
			
		});
	}
	
	private void showBookInfo()
	{
		bookNameView.setText(bookName);
		chapterNameView.setText(chapterName);
	}
	
	/**
	 * Packs the four extras under the same keys onCreate reads, so callers need not know them.
	 */
	public static void start(Activity activity, String bookId, String bookName, int chapterIndex, String chapterName)
	{
		Intent intent = new Intent(activity, ReadErrorReportActivity.class);
		intent.putExtra(KEY_BOOK_ID, bookId);
		intent.putExtra(KEY_BOOK_NAME, bookName);
		intent.putExtra(KEY_CHAPTER_INDEX, chapterIndex);
		intent.putExtra(KEY_CHAPTER_NAME, chapterName);
		activity.startActivity(intent);
	}


	/**
	 * The commit button goes to submitReport; any other tap comes from a type view, so every type
	 * view except the tapped one is deselected. The commit button is enabled on a selection but
	 * never disabled here.
	 */
	@Override
	@SensorsDataInstrumented
	public void onClick(View v) 
	{
		if (v == commitButton)
		{
			submitReport();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}
		
		boolean selected= false;
		for (int index = 0, size = errorTypeViews.length; index < size; index++)
		{
			boolean isSelectedView = (errorTypeViews[index] == v);
			if (isSelectedView)
				selected= true;
			
			errorTypeViews[index].setSelected(isSelectedView);
		}
		
		if (selected)
		{
			commitButton.setEnabled(true);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
