package com.ss.android.wenda.editor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.handler.MessageHandler;
import com.bytedance.common.utility.io.FileUtils;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.social.LoginDialog;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.editor.EditorJsBridge;
import com.ss.android.editor.EditorListener;
import com.ss.android.editor.RichEditorView;
import com.ss.android.editor.text.TextHelper;
import com.ss.android.framework.hybird.WebViewUtils;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.webview.ViewStateUtils;
import com.ss.android.wenda.event.AnswerPostedEvent;
import com.ss.android.wenda.editor.util.AnswerDraftHelper;
import com.ss.android.wenda.editor.util.AnswerSubmitter;
import com.ss.android.wenda.editor.util.EditorStatistics;
import com.ss.android.wenda.editor.util.ImageCompressor;
import com.ss.android.wenda.editor.view.AnswerEditorToolbar;
import com.ss.android.wenda.editor.view.HeaderViewPager;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.monitor.WendaMonitorHelper;
import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.network.WendaApiError;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.BackPressHelper;
import com.ss.android.wenda.utils.KeyboardUtils;
import com.ss.android.wenda.utils.UrlParamUtils;
import com.ss.android.wenda.utils.WendaSettings;
import com.ss.android.wenda.widget.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnswerEditorFragment extends PageFragment implements MessageHandler.Callback,
		StatusListener, RichEditorView.EditorCallback, EditorListener, AnswerDraftHelper.DraftListener,
		AnswerSubmitter.SubmitCallback, AnswerEditorToolbar.ClickCallback,
		ApiCallback<SimpleApiResponse<Answer>>, BackPressHelper.BackPressListener, CommonTitleBar.TitleBarCallback,
		HeaderViewPager.ScrollableContainer {

	public interface StringCallback {
		void onResult(String result);
	}

	// message that triggers the periodic draft save
	private static final int MSG_DRAFT_SAVE = 1024;

	private String				questionId;
	private String				questionTitle;
	private String				apiParam;
	private String				extJson;
	private LoginDialog			commentDialog;
	private final MessageHandler handler = new MessageHandler(this);
	private RichEditorView		webEditor;
	private EditText			editText;
	private boolean				loginPending;
	private CommonTitleBar		titleBar;
	private AnswerEditorToolbar	toolBar;
	private ProgressDialog		progressDialog;
	private AnswerSubmitter		answerSender;
	private AnswerDraftHelper	draftManager;
	private String				content;
	private String				imageUrls;
	private TextView	questionTitleView;
	private View		questionTitleLine;
	private int			editorFlags;
	private WendaSettings wendaConfig;
	private boolean		useNativeEditor;
	private final HashMap<String, StringCallback> pendingCallbacks = new HashMap<String, StringCallback>(5);
	private HeaderViewPager	headerPager;
	private boolean editorReady	= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();

		questionId = intent.getStringExtra("qid");
		questionTitle = intent.getStringExtra("qTitle");

		apiParam = intent.getStringExtra("api_param");
		apiParam = UrlParamUtils.buildUrlWithSource(apiParam, null, "write_answer");
		
		extJson = intent.getStringExtra("gd_ext_json");

		answerSender = new AnswerSubmitter(apiParam, getContext());

		if (TextUtils.isEmpty(questionId)) {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.answer_editor_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		wendaConfig = WendaSettings.getInstance();
		useNativeEditor = wendaConfig.isRichEditorDisabled();

		draftManager = new AnswerDraftHelper(this);
		titleBar = (CommonTitleBar) view.findViewById(R.id.title_bar);
		titleBar.setBackIcon(IconDrawables.closeIconFeed(getActivity()));
		titleBar.setMoreIconVisibility(false);
		titleBar.setClickCallback(this);

		toolBar = (AnswerEditorToolbar) view.findViewById(R.id.tool_bar);
		toolBar.setClickCallback(this);
		toolBar.bindFragment(this);

		if (useNativeEditor) {
			initNativeEditor(view);
		} else {
			initWebEditor(view);
		}

		EditorStatistics.sendCmEvent(extJson);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			if (useNativeEditor && editText != null) {
				String inputText = savedInstanceState.getString("input_text");

				if (!TextUtils.isEmpty(inputText)) {
					editText.setText(inputText);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null && useNativeEditor && editText != null) {
			outState.putString("input_text", editText.getText().toString());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public View getEditorView() {
		return webEditor;
	}

	private void initNativeEditor(View rootView) {
		ViewStub editorStub = (ViewStub) rootView.findViewById(R.id.editor_textview);
		View editorView = editorStub.inflate();
		editText = (EditText) editorView.findViewById(R.id.editor_textview);
		editText.setHint(wendaConfig.getPostAnswerPlaceholder());
		bindQuestionTitle(editorView);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				toolBar.setPostButtonEnabled(!TextUtils.isEmpty(s));
			}
		});

		content = draftManager.readDraft(questionId);

		if (!TextUtils.isEmpty(content)) {
			editText.setText(content);
			editText.setSelection(content.length());
		}

		focusAndShowKeyboard(editText);

		setupFlingDetector(editText);
		scheduleAutoSave();
	}

	private void initWebEditor(View rootView) {
		ViewStub editorStub = (ViewStub) rootView.findViewById(R.id.editor_webview_stub);
		View editorView = editorStub.inflate();
		headerPager = (HeaderViewPager) editorView;
		headerPager.setCurrentScrollableContainer(this);

		webEditor = (RichEditorView) editorView.findViewById(R.id.editor_webview);
		bindQuestionTitle(editorView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webEditor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
				                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
					webEditor.post(new Runnable() {
						@Override
						public void run() {
							if (editorReady) {
								webEditor.executeScript("ZSSEditor.refreshVisibleViewportSize();");
							}
						}
					});
				}
			});
		}

		webEditor.requestFocus();
		webEditor.setEditorCallback(this);
		setupFlingDetector(webEditor);
		loadEditorHtml();
		webEditor.performClick();
	}

	protected void loadEditorHtml() {
		if (isAdded()) {
			String htmlString = TextHelper.readAssetText(getActivity(), "editor.html");
			// add the interface
			webEditor.addJavascriptInterface(new EditorJsBridge(this), "nativeCallbackHandler");
			// load the html
			webEditor.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", "");
		}
	}

	private void setupFlingDetector(View element) {
		element.setOnTouchListener(new View.OnTouchListener() {
			VelocityTracker tracker = VelocityTracker.obtain();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tracker.addMovement(event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						tracker.computeCurrentVelocity(1000);
						int vX = (int) tracker.getXVelocity();
						int vY = (int) tracker.getYVelocity();

						if (Math.abs(vX) > 200 || Math.abs(vY) > 200) {
							KeyboardUtils.hideSoftInput(getContext());
						}
						break;
					default:
						break;
				}

				return false;
			}
		});
	}

	private void bindQuestionTitle(View editorView) {
		if (editorView != null) {
			questionTitleView = (TextView) editorView.findViewById(R.id.question_title_tv);
			questionTitleLine = editorView.findViewById(R.id.question_title_line);

			if (TextUtils.isEmpty(questionTitle)) {
				UIUtils.setViewVisibility(questionTitleView, View.GONE);
				UIUtils.setViewVisibility(questionTitleLine, View.GONE);
			} else {
				questionTitleView.setText(questionTitle);
				UIUtils.setViewVisibility(questionTitleView, View.VISIBLE);
				UIUtils.setViewVisibility(questionTitleLine, View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (webEditor != null) {
			ViewStateUtils.suspend(webEditor);
			WebViewUtils.onPause(getActivity(), webEditor);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (webEditor != null) {
			ViewStateUtils.resume(webEditor);
		}

		if (loginPending) {
			// a send was waiting for the login to finish
			onPostClick();
			loginPending = false;
		}
	}

	private void focusAndShowKeyboard(final View view) {
		if (view != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isViewCreated() && getActivity() != null) {
						view.requestFocus();
						KeyboardUtils.showKeyboard(getActivity(), view);
					}
				}
			}, 300);
		}
	}

	@Override
	public void editorReady() {
		this.editorReady = true;
		if (webEditor != null) {
			webEditor.post(new Runnable() {

				@Override
				public void run() {
					// enable editing
					webEditor.executeScript("ZSSEditor.getField('zss_field_content').enableEditing();");
					content = draftManager.readDraft(questionId);

					if (TextUtils.isEmpty(content)) {
						webEditor.executeScript("ZSSEditor.getField('zss_field_content').setPlaceholderText('" + toJsStringContent(wendaConfig.getPostAnswerPlaceholder()) + "');");
					} else {
						webEditor.executeScript("ZSSEditor.insertHTML('" + toJsStringContent(content) + "');");
					}
				}

			});

			scheduleAutoSave();
			focusAndShowKeyboard(webEditor);
		}
	}

	@Override
	public void onFieldUpdate(Map<String, String> params) {
		getContentText(new StringCallback() {
			@Override
			public void onResult(String result) {
				toolBar.setPostButtonEnabled(!TextUtils.isEmpty(result));
			}
		});
	}

	@Override
	public void onBooleanUpdate(Map<String, Boolean> params) {

	}

	@Override
	public void onJsCallback(Map<String, String> params) {
		String function = params.get("function");
		if (TextUtils.isEmpty(function)) {
			return;
		}

		switch (function) {
			case "getEditorStatusForCallback":
			case "getImageCountForCallback":
			case "getEnabledStylesForCallback":
			case "getHTMLForCallback":
			case "getEditorTextForCallback":
			case "getImagesForCallback": {
				String fieldId = params.get("id");

				if (!fieldId.isEmpty() && fieldId.equals("zss_field_content")) {
					final StringCallback callback = pendingCallbacks.get(function);
					pendingCallbacks.put(function, null);
					final String result = params.get("contents");

					if (callback != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onResult(result);
							}
						});
					}
				}

				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String filePath = toolBar.parseImageResult(requestCode, resultCode, data);

		if (!TextUtils.isEmpty(filePath)) {
			new ImageInsertTask().execute(filePath);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;

		switch (what) {
			case MSG_DRAFT_SAVE:
				saveDraft();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		toolBar.release();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (commentDialog != null) {
			commentDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			handler.removeMessages(MSG_DRAFT_SAVE);
			handler.removeCallbacksAndMessages(null);
		}

		SocialAccountManager.getInstance().removeListener(this);

		if (webEditor != null) {
			WebViewUtils.destroy(webEditor);
		}

		if (answerSender != null) {
			answerSender.cancelAll();
		}
	}

	@Override
	public void onImageDeleted() {
		deleteImageOnBackspace();
	}

	public void deleteImageOnBackspace() {
		if (webEditor != null) {
			webEditor.post(new Runnable() {
				@Override
				public void run() {
					webEditor.executeScript("ZSSEditor.deleteImageWhenPressDownBackspaceIfNecessary();");
				}
			});
		}
	}

	@Override
	public void onSaveStart(String html) {
		showDraftStatus(false);
	}

	@Override
	public void onSaveFinished(String html, boolean updateUI) {
		showDraftStatus(true);
	}

	private void scheduleAutoSave() {
		Message msg = handler.obtainMessage(MSG_DRAFT_SAVE);
		handler.sendMessageDelayed(msg, 60 * 1000);
	}

	private void showDraftStatus(boolean saved) {
		if (saved) {
			titleBar.setTitle(R.string.answer_editor_draft_saved);
			titleBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation animation = new AlphaAnimation(1f, 0f);
					animation.setDuration(1000);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							titleBar.setTitleViewVisibility(true);
							titleBar.setTitle("");
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					titleBar.getTitleView().startAnimation(animation);
					titleBar.setTitleViewVisibility(false);
				}
			}, 1000);
		} else {
			titleBar.setTitle(R.string.answer_editor_draft_saving);
		}
	}

	private void saveDraft() {
		getContentHtml(new StringCallback() {
			@Override
			public void onResult(String result) {
				content = result;
				if (!TextUtils.isEmpty(result)) {
					draftManager.saveDraft(questionId, result);
				}
				scheduleAutoSave();
			}
		});
	}

	public void getContentHtml(final StringCallback callback) {
		if (!isAdded()) {
			callback.onResult("");
		} else if (useNativeEditor) {
			content = editText.getText().toString();

			callback.onResult(content);
		} else {
			final StringCallback previous = pendingCallbacks.get("getHTMLForCallback");
			if (previous == null) {
				pendingCallbacks.put("getHTMLForCallback", callback);
			} else {
				pendingCallbacks.put("getHTMLForCallback", new StringCallback() {
					@Override
					public void onResult(String result) {
						previous.onResult(result);
						callback.onResult(result);
					}
				});
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webEditor.executeScript("ZSSEditor.getField('zss_field_content').getHTMLForCallback();");
				}
			});
		}
	}

	public void getContentText(final StringCallback callback) {
		if (!isAdded()) {
			callback.onResult("");
		} else if (useNativeEditor) {
			content = editText.getText().toString();

			callback.onResult(content);
		} else {
			pendingCallbacks.put("getEditorTextForCallback", callback);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webEditor.executeScript("ZSSEditor.getField('zss_field_content').getEditorTextForCallback();");
				}
			});
		}
	}

	@Override
	public void onPostClick() {
		if (SocialAccountManager.getInstance().isLoggedIn()) {
			validateAndSend();
		} else {
			SocialAccountManager.getInstance().addListener(this);
			showCommentLogin();
		}
	}

	private void validateAndSend() {
		getContentText(new StringCallback() {
			@Override
			public void onResult(String result) {
				if (result == null) {
					return;
				}

				if (result.length() < wendaConfig.getMinAnswerLength() && result.length() > 0) {
					ToastUtils.show(StringUtils2.isEmpty(wendaConfig.getMinAnswerLengthText()) ?
							String.format(getString(R.string.answer_editor_content_not_enough),
									wendaConfig.getMinAnswerLength()) :
							wendaConfig.getMinAnswerLengthText(), Toast.LENGTH_SHORT);
				} else {
					getEditorStatus(new StringCallback() {
						@Override
						public void onResult(String result) {
							int editorFlag = 0;

							try {
								editorFlag = Integer.valueOf(result);
								editorFlags = editorFlag;
							} catch (Exception ignore) {
							}

							// bit 1: editor has text, bit 2: editor has images
							if (editorFlag == 0) {
								ToastUtils.show(R.string.answer_editor_content_empty_hint, Toast.LENGTH_SHORT);
							} else if ((editorFlag & 1) == 0 && (editorFlag & 2) > 0) {
								ToastUtils.show(R.string.answer_editor_only_image_hint, Toast.LENGTH_SHORT);
							} else {
								showSendProgress();
								getImages(new StringCallback() {
									@Override
									public void onResult(final String result) {
										imageUrls = result;

										getContentHtml(new StringCallback() {
											@Override
											public void onResult(final String result) {
												content = result;

												if (NetworkUtils.isNetworkAvailable(getActivity())) {
													answerSender.submit(questionId, content, collectImages(), false,
															AnswerEditorFragment.this, AnswerEditorFragment.this, false);
												} else {
													dismissSendProgress();
													ToastUtils.show(R.string.answer_editor_send_fail, Toast.LENGTH_SHORT);
												}

												EditorStatistics.sendSubmitEvent(questionId);
											}
										});
									}
								});
							}
						}
					});
				}
			}
		});
	}

	private void showCommentLogin() {
		if (commentDialog == null) {
			commentDialog = new LoginDialog.Builder(getActivity())
				.setStatsParams(eventParamHelper)
				.setLoginFrom("comment")
				.build();
		}

		commentDialog.show();
	}

	private void getEditorStatus(final StringCallback callback) {
		if (!isAdded()) {
			callback.onResult("0");
		} else if (useNativeEditor) {
			if (StringUtils2.isEmpty(editText.getText().toString())) {
				callback.onResult(String.valueOf(0));
			} else {
				callback.onResult(String.valueOf(1));
			}
		} else {
			pendingCallbacks.put("getEditorStatusForCallback", callback);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webEditor.executeScript("ZSSEditor.getField('zss_field_content').getEditorStatusForCallback();");
				}
			});
		}
	}

	public void getImages(final StringCallback callback) {
		if (isAdded() && !useNativeEditor) {
			pendingCallbacks.put("getImagesForCallback", callback);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webEditor.executeScript("ZSSEditor.getField('zss_field_content').getImagesForCallback();");

				}
			});
		} else {
			callback.onResult(null);
		}
	}

	private List<Image> collectImages() {
		List<Image> imageUrlList = null;

		if (TextUtils.isEmpty(imageUrls)) {
			return imageUrlList;
		}

		imageUrlList = new ArrayList<>();
		String[] contents = imageUrls.split("\\|");
		// make elements unique
		Set<String> uniqueUrls = new HashSet<String>(Arrays.asList(contents));
		Image image;
		for (String url : uniqueUrls) {
			image = new Image();

			if (URLUtil.isNetworkUrl(url)) {
				image.uri = extractFileName(url);
				image.url = url;
			} else {
				image.local_uri = url;
			}

			imageUrlList.add(image);
		}

		return imageUrlList;
	}

	private String extractFileName(String url) {
		String filename = null;

		if (!TextUtils.isEmpty(url)) {
			String[] array = url.split("/");
			filename = array[array.length - 1];
		}

		return filename;
	}

	@Override
	public void onSuccess(SimpleApiResponse<Answer> response) {
		if (response != null && isViewCreated()) {
			final Answer answer = response.data;

			if (handler != null) {
				handler.removeMessages(MSG_DRAFT_SAVE);
			}

			draftManager.deleteDraft(questionId);
			int picType = ((editorFlags & 2) > 0) ? 1 : 0;
			EditorStatistics.sendPicEvent(picType);
			EventBus.getDefault().post(new AnswerPostedEvent(questionId, answer));
			WendaMonitorHelper.reportPostAnswer(0, (String) null);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissSendProgress();
					ToastUtils.show(R.string.answer_editor_send_success, Toast.LENGTH_SHORT);

					Activity activity = getActivity();

					if (activity != null && !activity.isFinishing() && isViewCreated()) {
						if (!TextUtils.isEmpty(answer.answer_schema)) {
							SchemeRouter.getInstance().openUriWithExtras(activity, answer.answer_schema, null, null);
						}

						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}
			}, 0);
		}
	}

	@Override
	public void onError(Throwable e) {
		if (isViewCreated()) {
			dismissSendProgress();

			if (e instanceof WendaApiError && !TextUtils.isEmpty(((WendaApiError) e).mErrorTips)) {
				ToastUtils.show(((WendaApiError) e).mErrorTips, Toast.LENGTH_SHORT);
			} else {
				ToastUtils.show(R.string.answer_editor_send_fail, Toast.LENGTH_SHORT);
			}

			WendaMonitorHelper.reportPostAnswerError(e);
		}
	}

	@Override
	public void onSubmitResult(final boolean succeeded, final int code, final boolean sending) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isViewCreated()) {
					if (succeeded) {
						if (progressDialog != null) {
							progressDialog.setMessage(getString(R.string.answer_editor_sending_content));
						}
					} else {
						dismissSendProgress();

						if (sending) {
							ToastUtils.show(R.string.paste_image_error, Toast.LENGTH_SHORT);
						} else if (code != 1) {
							ToastUtils.show(R.string.answer_editor_send_fail, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
	}

	private void showSendProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}

		progressDialog.show();
		progressDialog.setMessage(getString(R.string.answer_editor_sending_pic));

		View hintTargetView;

		if (useNativeEditor) {
			hintTargetView = editText;
		} else {
			hintTargetView = webEditor;
		}

		if (getActivity() != null && hintTargetView != null && isAdded()) {
			KeyboardUtils.hideKeyboard(getActivity(), hintTargetView.getWindowToken());
		}

		List<Image> imageUrlList = collectImages();

		if (answerSender.hasUnuploaded(imageUrlList)) {
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					answerSender.cancelAll();
				}
			});
		}
	}

	private void dismissSendProgress() {
		if (progressDialog != null && isViewCreated()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackClick() {
		onCloseRequested();
	}

	@Override
	public void onMoreClick() {

	}

	public void onCloseRequested() {
		getContentHtml(new StringCallback() {
			@Override
			public void onResult(String result) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					content = result;
					if (StringUtils2.isEmpty(content)) {
						draftManager.setListener(null);
						draftManager.saveDraft(questionId, content);

						View hintTargetView;

						if (useNativeEditor) {
							hintTargetView = editText;
						} else {
							hintTargetView = webEditor;
						}

						if (getActivity() != null && hintTargetView != null && isAdded()) {
							KeyboardUtils.hideKeyboard(getActivity(), hintTargetView.getWindowToken());
						}

						EditorStatistics.sendGaEvent(extJson);
						getActivity().finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(R.string.answer_editor_confirm_content);
						builder.setPositiveButton(com.ss.android.ad.R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (getActivity() != null && !getActivity().isFinishing()) {
									EditorStatistics.sendGaEvent(extJson);
									draftManager.setListener(null);
									draftManager.saveDraft(questionId, content);
									ToastUtils.show(R.string.answer_editor_quit_hint, Toast.LENGTH_SHORT);

									View hintTargetView;

									if (useNativeEditor) {
										hintTargetView = editText;
									} else {
										hintTargetView = webEditor;
									}

									if (getActivity() != null && hintTargetView != null && isAdded()) {
										KeyboardUtils.hideKeyboard(getActivity(), hintTargetView.getWindowToken());
									}

									getActivity().finish();
								}
							}
						});
						builder.setNegativeButton(com.ss.android.ad.R.string.cancel, null);
						builder.show();
					}
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		onCloseRequested();
		return true;
	}

	@Override
	public void onStatus(boolean isLogin, int type) {
		if (isLogin) {
			if (isViewCreated()) {
				// the send is retried once the editor resumes
				loginPending = true;
				SocialAccountManager.getInstance().removeListener(this);
			}
		}
	}

	public void insertImage(final String url) {
		if (webEditor != null) {
			webEditor.post(new Runnable() {
				@Override
				public void run() {
					// Let's pass the id as a custom "time stamp" string so that no two image tags will have the same id
					String customID = String.valueOf(System.currentTimeMillis());
					// Build the image tag and insert the tag
					webEditor.executeScript("ZSSEditor.insertImage('" + toJsStringContent(url) + "', '" + customID + "');");
				}
			});
		}
	}

	private static String toJsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case (char) 0x2028: sb.append("\\u2028"); break;
				case (char) 0x2029: sb.append("\\u2029"); break;
				default:
					if (c < 0x20) {
						sb.append(c < 0x10 ? "\\u000" : "\\u001").append(Integer.toHexString(c & 0xF));
					} else {
						sb.append(c);
					}
					break;
			}
		}
		return sb.toString();
	}

	private class ImageInsertTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return compressAndCopy(params);
		}

		@Override
		protected void onPostExecute(String s) {
			showResult(s);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.show();
		}

		protected String compressAndCopy(String[] params) {
			String path = params[0];
			String result = null;
			File compressedFile = null;
			Uri sourceUri = null;
			boolean ok = false;

			try {
				File answerImageFile = draftManager.createImageFile(questionId);
				File localFile = new File(path);

				if (localFile.exists() && answerImageFile != null) {
					if (FileUtils.isGif(localFile)) { //gif
						ok = FileUtils.copyFile(path, answerImageFile.getParent(), answerImageFile.getName());
					} else {
						compressedFile = ImageCompressor.compress(localFile.getAbsolutePath(), 3.0F);

						if (compressedFile != null) {
							ok = FileUtils.copyFile(compressedFile.getAbsolutePath(), answerImageFile.getParent(),
									answerImageFile.getName());
							compressedFile.delete();
						}
					}

					if (ok) {
						sourceUri = Uri.fromFile(answerImageFile);
						result = sourceUri.toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (compressedFile != null) {
					try {
						compressedFile.delete();
					} catch (Exception ignored) {
					}
				}
			}

			return result;
		}

		protected void showResult(String result) {
			progressDialog.dismiss();

			// Check if we got an image URL
			if (StringUtils2.isEmpty(result)) {
				ToastUtils.show(R.string.answer_editor_image_insert_fail, Toast.LENGTH_SHORT);
			} else {
				// We got an image URL
				insertImage(result);
				answerSender.uploadImage(result);
			}
		}
	}
}
