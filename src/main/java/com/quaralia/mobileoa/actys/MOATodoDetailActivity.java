package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.actionsheet.widget.ActionSheetDialog;
import com.app.mail.task.UploadAttachRequest;
import com.caltemex.showpdf.DJContentView;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.log.LogUtil;
import com.quaralia.frame.download.DownloadListener;
import com.quaralia.frame.download.DownloadManager;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListPopup;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.AttachDownloadHelper;
import com.quaralia.mobileoa.action.HandwriteSignPanel;
import com.quaralia.mobileoa.action.TodoAction;
import com.quaralia.mobileoa.action.WpsOpenAction;
import com.quaralia.mobileoa.frgs.MOATodoOperateMenu;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * One instance serves every listener role: it registers itself with DownloadManager, the action
 * sheet, the upload task and the handwriting panel, so all their callbacks land on the fields
 * below.
 */
public class MOATodoDetailActivity extends MOABaseActivity implements
		BaseCallTask.Callback2, ActionSheetDialog.OnItemClickListener, DownloadListener, HandwriteSignPanel.OperationListener{

	

	/**
	 * 待办的消息ID
	 */
	public String MessageItemGuid = "";
	/**
	 * Created in onCreate before any request is sent; refresh feeds server replies back into it
	 * through loadFlowInfo and loadTodoInfo.
	 */
	TodoAction moaTodoAction;
	@InjectView(R.id.webForm)
	WebView webViewForm;
	//点聚在线view
	@InjectView(R.id.pdfForm)
	LinearLayout pdfForm;
	
	@InjectView(R.id.btnOperate)
	ImageButton btnOperate;
	
	@InjectView(R.id.btnZwbj)
	ImageButton btnZWBJ;
	
	/**
	 * 手写板view
	 */
	@InjectView(R.id.linShouxie)
	LinearLayout linShouxie;
	
	ListPopup moaTodoNextMenu;
	/**
	 * 操作pop
	 */
	MOATodoOperateMenu moaTodoOperateMenu;
	
	/**
	 * 操作集
	 */
	private String[] operateTitles = null;
	
	//用于接收消息的
	Handler mhandler;
	
	/**
	 * Exists only after a PDF or aip download finishes and InitDJView runs; the back handlers
	 * dispose it and set it to null, so every use outside those paths checks for null or runs
	 * inside panel callbacks.
	 */
	private DJContentView djContentView;
	
	/**
	 * Created only in SetDetailView when body editing is allowed, which is also the only case
	 * where btnZWBJ is shown; the case-2 handler message uses it.
	 */
	WpsOpenAction zwbjAction;
	
	//用于接收在线编辑正文点击保存之后的消息
   private BroadcastReceiver mSaveReceiver = new BroadcastReceiver() {    
	     @Override        
	     public void onReceive(Context context, Intent intent) {            
	       // The package check below keeps saves that other apps trigger from starting an upload
	       // here.
	       Bundle bundle = intent.getExtras(); 
	       String packagename = bundle.getString("ThirdPartyPackage");             
	       if(getPackageName().equals(packagename))
	       {  
	    	   ToastUtil.showLong(MOATodoDetailActivity.this, "保存...");
	    	   //归档
	    	   List<HashMap<String, Object>> attachlist=new ArrayList<HashMap<String,Object>>();
 		       HashMap<String, Object> attachobj=new HashMap<String, Object>();
 		       attachobj.put("attachGuid", "");
 		       attachobj.put("path", TodoAction.tempText);
 		       File f=new File(TodoAction.tempText);
 		       attachobj.put("name",f.getName());
 		       attachlist.add(attachobj); 		      
 		       // Request code 5 routes the upload result to the code-5 branch of refresh, which
 		       // casts it to Boolean and shows success or failure.
 		       UploadAttachRequest storeDocTask=new UploadAttachRequest(5, MOATodoDetailActivity.this);
 		       storeDocTask.attachList=attachlist;
 		       storeDocTask.messageItemGuid=MessageItemGuid;
 		       storeDocTask.processVersionGuid=TodoAction.processVersionInstanceGuid;
 		       storeDocTask.attachType="ZWWord";
 		       storeDocTask.start();
	       }      
	    } };
	    	    
	   
	   /**
	    * 是否为待办
	    */
	   String istodo="1";
	   
	   /**
	    * 正文编辑下载附件ID
	    */
	   long zwbjdownloadid=0;
	   
	    private final int ChooseTargetRequestCode = 1; 
	    
	    /**
	     * Only the value "1" lets the next-step button appear; when the intent has no such extra
	     * it stays empty and the button stays hidden.
	     */
	    private String CanHanle="";
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Code 21 comes from the pen settings screen started in OperatedjContentView; missing
			// extras fall back to width 3 and color 0x00000000.
			if(requestCode==21){
				if (resultCode == Activity.RESULT_OK) {
					int selectedwidth = data.getIntExtra("width", 3);
		            int selectedcolor = data.getIntExtra("color", 0X00000000);
		            caltemexAction.setPenAttributes(selectedwidth, selectedcolor);
				}			
			}else if(requestCode == 22){
				if (resultCode == Activity.RESULT_OK) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}

	    
		@Override  
        public void onConfigurationChanged(Configuration newConfig) {  
            super.onConfigurationChanged(newConfig);  
             // Tells the PDF view about the rotation only after it has been built; before a
             // download finishes there is nothing to resize.
             if (djContentView != null) {
                   djContentView.setScreeanChange(true);
             }
        }  

		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			/**设置主题*/
			 int theme = R.style.ActionSheetStyleIOS7;  
		     // The theme is set before setLayout so the action sheets built later use the iOS-7
		     // style.
		     getActivity().setTheme(theme);
		     
			moaTodoAction=new TodoAction(this);
			// Registering here means every download finished through DownloadManager while this
			// screen lives reaches onFinish, including the silent PDF and .doc downloads.
			DownloadManager.getInstance(this).setListener(this);
			 // istodo defaults to "1"; any other value switches the title and is passed on to
			 // submitApproval.
			 if(getIntent().hasExtra("istodo"))
			 {
				 istodo=getIntent().getStringExtra("istodo");
			 }
			 if(!istodo.equals("1"))
			 {
				 getNbBar().setNBTitle("已办详情");
			 }
			 else
			 {
				 getNbBar().setNBTitle("待办详情");
			 }
			 
			 if(getIntent().hasExtra("CanHanle"))
			 {
				 CanHanle=getIntent().getStringExtra("CanHanle");
			 }
			

			// setWebViewSetting works on webViewForm, so it runs only after the layout is set.
			setLayout(R.layout.moa_tododetaillayout);
			
			getNbBar().nbRightText.setText("下一步");
			getNbBar().nbRightText.setVisibility(View.GONE);
			setWebViewSetting();
			
			MessageItemGuid=getIntent().getStringExtra("messageitemguid");
			// The progress indicator stays until refresh calls hideProgress for the first reply.
			showProgress();
			moaTodoAction.submitApproval(MessageItemGuid,istodo);
			
			// The handler runs on the main thread, so the view work for a finished download
			// happens there: 1 opens a PDF or aip, 2 opens a .doc for editing, -1 reports a failed
			// download, and any other value, such as 0 for an unknown extension, is ignored.
			mhandler=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						
						MOATodoDetailActivity.this.InitDJView(msg.getData().getString("filepath"));
						break;
					case 2:
						
						try {
							// Any failure to start the editor intent, for example when no app
							// handles it, falls back to a toast.
							startActivity(zwbjAction.createWpsIntent(TodoAction.tempText));
						} catch (Exception e) {
							ToastUtil.showShort(getActivity(), "请安装WPS");
						}
						break;
					case -1:
						ToastUtil.showShort(getActivity(), "文件下载失败");
						break;
					default:
						break;
					}
				}

								
			};
			//注册广播监听
	        IntentFilter filter = new IntentFilter("cn.wps.moffice.broadcast.AfterSaved");        
	        // Paired with unregisterReceiver in onDestroy; the receiver lives as long as this
	        // screen.
	        registerReceiver(mSaveReceiver,filter);    
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			 unregisterReceiver(mSaveReceiver);
			// The download manager outlives this screen: it stops calling a screen that is gone.
			DownloadManager.getInstance(this).removeListener(this);
		}
		
		
		/**
		 * 设置详情view
		 */
		public void SetDetailView()
		{
			if(TodoAction.isFirst.equals("1"))
			{
				return;
			}
			// A non-empty pdfDownloadUrl selects the PDF body: the signing area is shown and the
			// file is downloaded silently, and the view is only built later in InitDJView once
			// onFinish sees the .aip or .pdf suffix.
			if(!TodoAction.pdfDownloadUrl.equals(""))
			{
				pdfForm.setVisibility(View.VISIBLE);
				webViewForm.setVisibility(View.GONE);
				linShouxie.setVisibility(View.VISIBLE);
				
				//下载pdf正文
				String weburl=MOABaseInfo.getOAInterfaceURL()+File.separator+"OAWebService/";
				// The server path is appended to the interface URL plus "OAWebService/"; for
				// example a pdfDownloadUrl of "a/b" yields base + File.separator +
				// "OAWebService/a/b".
				String pdfurl=weburl+TodoAction.pdfDownloadUrl;
				AttachDownloadHelper downloadHelper=new AttachDownloadHelper(this);
				downloadHelper.downloadAttachSilently(pdfurl, MOABaseInfo.getSignWriteType()==1?"GW.aip":"GW.pdf", "待办", true);
				if(TodoAction.todoActivityInfo.CanPDFSign.equals("1") && MOABaseInfo.isUserNeedWriteSign() )
				{
					// PdfOrNodes is sent to the next step: "pdf" when the sign write type is 0,
					// otherwise "nodes". It stays empty when signing is not allowed.
					PdfOrNodes=MOABaseInfo.getSignWriteType()==0?"pdf":"nodes";
					HandwriteSignPanel.enabledFeatures=MOABaseInfo.getWriteType();
				}
				else
				{
					// enabledFeatures is static, so it is cleared explicitly; otherwise a value
					// left by an earlier item that allowed signing would stay active.
					HandwriteSignPanel.enabledFeatures="";
				}
				
			}
			else
			{
				//不是pdf正文的用url方式加载正文
				webViewForm.loadUrl(TodoAction.formShowUrl);
				pdfForm.setVisibility(View.GONE);
				webViewForm.setVisibility(View.VISIBLE);				
			}		
			
			// The order of titles matters: showOperatePop maps index 0 to steps and index 1 to
			// attachments, so the attachment entry exists only when there are materials.
			if(TodoAction.materialList.size()>0)
			{
				operateTitles = new String[]{"步骤","附件"};
			}
			else
			{
				operateTitles=new String[]{"步骤"};
			}
			
			btnOperate.setVisibility(View.VISIBLE);			
			
			if(TodoAction.canEditZw.equals("1"))
			{
				btnZWBJ.setVisibility(View.VISIBLE);
				zwbjAction=new WpsOpenAction(this);
				
			}
			else
			{
				btnZWBJ.setVisibility(View.GONE);
			}
			
			// The next-step button needs both at least one operation and the CanHanle flag "1";
			// either missing hides it.
			if(TodoAction.operationList.size()>0 && CanHanle.equals("1"))
			{
				getNbBar().nbRightText.setVisibility(View.VISIBLE);
			}
			else
			{
				getNbBar().nbRightText.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 正文编辑
		 */
		@OnClick(R.id.btnZwbj)
		public void ZwbjOnclick()
		{
			String url=TodoAction.webflowAttachUrl;
			AttachDownloadHelper downloadHelper=new AttachDownloadHelper(getActivity());
			zwbjdownloadid=downloadHelper.downloadAttachSilently(url, MessageItemGuid+".doc", "待办", true);
		}
		
		/**
		 * 操作
		 */
		@OnClick(R.id.btnOperate)
		public void OperateOnclick()
		{
			showOperatePop();
		}
		
		/**
		 * 操作pop
		 */
		private void showOperatePop()
		{
			// The menu is built once, so it keeps the operateTitles that exist at the first tap;
			// later changes to operateTitles do not reach it.
			if (moaTodoOperateMenu == null) {
				moaTodoOperateMenu = new MOATodoOperateMenu(this,btnOperate,operateTitles,new IconClickListener() {
					@Override
					public void iconClick(int index) {
						switch (index) {
						case 0:
							Intent stepintent=new Intent(getActivity(), MOATodoStepActivity.class);
							startActivity(stepintent);							
							break;
						case 1:
							// Each material becomes a map whose keys are the ones passed under
							// "attachList" to MOAAttachListActivity, together with the attachment
							// rights and the message id.
							ArrayList<HashMap<String, Object>> _map=new ArrayList<HashMap<String,Object>>();
							for(MOAMaterialInfoModel data : TodoAction.materialList)
							{
								HashMap<String, Object> _list = new HashMap<String, Object>();
								_list.put("AttachFileName", data.MaterialInstanceName);
								_list.put("AttachDownLoadUrl", data.DownLoadUrl);
								_list.put("IsBigFile", data.isBigFile);
								_list.put("AttachFileSize", data.AttachLength);
								_list.put("attachguid", data.MaterialInstanceGuid);
								_map.add(_list);
							}
							Intent attachintent=new Intent(getActivity(),MOAAttachListActivity.class);
							attachintent.putExtra("attachList", _map);
							attachintent.putExtra("type", "待办");
							attachintent.putExtra("attachtype",TodoAction.attachCompetence);
							attachintent.putExtra("messageitemguid", MessageItemGuid);
							startActivity(attachintent);
							break;
						}						
					}
				});
			}
			moaTodoOperateMenu.showOrDismiss();		
		}
		
		
		/**
		 * 最终下一步
		 */
		@Override
		public void onNBRight() {
			super.onNBRight();
			final String[] operationNames=new String[TodoAction.operationList.size()];
			for(int i=0;i<TodoAction.operationList.size();i++)
			{
				operationNames[i]=TodoAction.operationList.get(i).OperationName;
			}
			ActionSheetDialog dialog=new ActionSheetDialog(getActivity());
			dialog.setCancelButtonTitle("取消");
			dialog.addItems(operationNames);
			dialog.setItemClickListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();			
		}

		/**
		 * 选择下一步的操作
		 */
		@Override
		public void onItemClick(int position) {
			String splitType=TodoAction.todoActivityInfo.SplitType;
			// The chosen operation is kept in a field because the multi-choice dialog's listeners
			// read it later, after this method has returned.
			currentOperation=TodoAction.operationList.get(position);
			// Only SplitType "20" opens the target picker; every other value, including an empty
			// one, goes straight to the next step with no target list.
			if(splitType.equals("20"))
			{
				//如果是多路选择，弹出复选框
				chooseTargetDialog();
			}
			else
			{
				//如果是单路，直接下一步
				Intent intent=new Intent(getActivity(), MOATodoNextStepActivity.class);
				intent.putExtra("operationmodel", currentOperation);
				intent.putExtra("messageitemguid", MessageItemGuid);
				intent.putExtra("pdfornodes", PdfOrNodes);
				// With sign write type 0 an empty body is sent; otherwise getNodes supplies the
				// handwriting node text.
				intent.putExtra("pdfcontent", MOABaseInfo.getSignWriteType()==0?"":getNodes());
				intent.putExtra("viewtitle", "事项处理");
				startActivityForResult(intent, 22);
			}
		}

		/**
		 * Set by onItemClick and read by chooseTargetDialog and its button listeners.
		 */
		MOAOperationModel currentOperation;
		
		/**
		 * Holds the selected target GUIDs, each followed by ";", and is sent as
		 * "choosetargetguids".
		 */
		String chooseActivityGuids="";		
       /**
        * 多路选择框
        */
	   public void chooseTargetDialog() {
		    // Every target starts checked, so the string begins as all GUIDs; for targets A, B, C
		    // it is "A;B;C;".
		    final List<MOATargetActivityInfoModel> lists=currentOperation.TargetActivityList;
			String[] listtext = new String[lists.size()];
			final boolean[] initchecks=new boolean[lists.size()];
			// 每次打开都从全部选中重新开始
			chooseActivityGuids="";
			// 循环绑定数据
			for (int i = 0; i < lists.size(); i++) {
				listtext[i] = lists.get(i).ActivityName;
				initchecks[i]=true;
				chooseActivityGuids+=currentOperation.TargetActivityList.get(i).ActivityGuid+";";
			}
			//选择行选状态回调按钮监听
						DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which,boolean isChecked) {
								// Checking appends and unchecking removes the "guid;" text. For
								// example, from "A;B;C;", unchecking B gives "A;C;", and checking
								// it again gives "A;C;B;", so the order follows the clicks.
								if(isChecked)
								{
									chooseActivityGuids+=currentOperation.TargetActivityList.get(which).ActivityGuid+";";
								}
								else
								{
									chooseActivityGuids=chooseActivityGuids.replace(currentOperation.TargetActivityList.get(which).ActivityGuid+";", "");
								}
							}
						};

						// The dialog is not cancelable, so it closes only through one of its two
						// buttons; Cancel starts nothing and keeps the current operation.
						new AlertDialog.Builder(MOATodoDetailActivity.this)
								.setCancelable(false)
								.setTitle("多路选择")
								.setMultiChoiceItems(listtext, initchecks, multiChoiceListener)
								.setPositiveButton("确认",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								Intent intent=new Intent(getActivity(), MOATodoNextStepActivity.class);
								intent.putExtra("operationmodel", currentOperation);								
								intent.putExtra("choosetargetguids", chooseActivityGuids);
								intent.putExtra("messageitemguid", MessageItemGuid);
								intent.putExtra("pdfornodes", PdfOrNodes);
								intent.putExtra("pdfcontent", MOABaseInfo.getSignWriteType()==0?"":getNodes());
								// Like the single-route path, this uses request code 22, so
								// onActivityResult closes this screen after a successful step.
								startActivityForResult(intent, 22);
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {								
							}
						}).show();
	   }


	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The PDF view is released and its file saved with an empty path before the screen
				// closes; nulling the field stops later callbacks from using a disposed view.
				if (djContentView != null) {
	                 djContentView.disposeResource();	
	                 djContentView.saveFile("");	
	                 djContentView = null;
	           }
				setResult(RESULT_CANCELED);
				finish();
			}
			// super still receives the back key after finish has been requested.
			return super.onKeyDown(keyCode, event);
		}

	@Override
		public void onNBBack() {
			super.onNBBack();
			// Same teardown as the hardware back key, for the back button in the navigation bar.
			if (djContentView != null) {
                 djContentView.disposeResource();	
                 djContentView.saveFile("");	
                 djContentView = null;
           }
			setResult(RESULT_CANCELED);
			finish();
		}

		/**
		 * 接口对应刷新
		 */
		@Override
		public void refresh(int requestcode, Object result) {
			// The progress indicator is hidden for every reply, whatever its code.
			hideProgress();
			// Code 6 loads flow information and hides btnOperate before SetDetailView runs;
			// SetDetailView shows the button again unless it returns early on isFirst.
			if(requestcode==6)
			{
				new ResponseHandler(this, (JsonObject)result, new ResponseHandler.OnSuccessCallback(){
					@Override
					public void deal() {
						btnOperate.setVisibility(View.GONE);
						moaTodoAction.loadFlowInfo((JsonObject) result);
						SetDetailView();
					}
				}, null, null, null).handleResponse();
			}
			else if(requestcode==2)
			{
				new ResponseHandler(this, (JsonObject)result, new ResponseHandler.OnSuccessCallback(){
					@Override
					public void deal() {
						btnOperate.setVisibility(View.VISIBLE);
						moaTodoAction.loadTodoInfo((JsonObject) result);
						SetDetailView();
					}
				}, null, null, null).handleResponse();
			}
			else if(requestcode==5)
			{
				// Code 5 is the result of the body upload started by mSaveReceiver; the result
				// must be a Boolean here.
				if((Boolean) result)
				{
					ToastUtil.showShort(getActivity(), "正文编辑修改完成");
				}
				else
				{
					ToastUtil.showShort(getActivity(), "发文原稿上传失败");
				}
				
			}
		}
		
	
		 /**
		  * WebView基础设置
		  */
		  public void setWebViewSetting() {		 
			  WebSettings webSettings = webViewForm.getSettings();
		        //设置WebView缩放设置，根据手机屏幕分辨率
			 DisplayMetrics metrics = new DisplayMetrics();
			   getWindowManager().getDefaultDisplay().getMetrics(metrics);
			   // Only 120, 160 and 240 dpi set a default zoom; any other density keeps the
			   // WebView's default.
			   int densityDpi = metrics.densityDpi;
		    	if(densityDpi==120){
		            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		        }else if(densityDpi==160){    
		            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		        }else if(densityDpi==240){
		            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		        }
		     
		  // Wide viewport plus overview mode fits the page width to the screen, and built-in zoom
		  // lets the user enlarge it.
		  webSettings.setUseWideViewPort(true);
		  webSettings.setLoadWithOverviewMode(true);		 
		  webSettings.setBuiltInZoomControls(true);
		  webSettings.setJavaScriptEnabled(true);
		 
		  // Installing a WebViewClient keeps links inside this WebView instead of handing them to
		  // another app; both overrides only call super.
		  webViewForm.setWebViewClient(new WebViewClient() {
		            @Override
		            public void onPageFinished(WebView view, String url) {
		                super.onPageFinished(view, url);
		            }
		 
		            @Override
		            public void onPageStarted(WebView view, String url, Bitmap favicon) {
		                super.onPageStarted(view, url, favicon);
		            }
		        });
		 
		  }
	
		/**
		 * 下载pdf以及正文相关附件
		 */
		@Override
		public void onFinish(long downloadId, String filename) {
			Message msg=new Message();
			// The suffix decides the handler action: "doc" stores the path for mSaveReceiver and
			// sends 2, "aip" or "pdf" sends 1, and any other name leaves what at 0, which the
			// handler ignores.
			if(filename.endsWith("doc"))
			{
				TodoAction.tempText=filename;
				msg.what=2;
			}
			else if(filename.endsWith("aip") || filename.endsWith("pdf"))
			{
				msg.what=1;
			}
			Bundle data=new Bundle();
			data.putString("filepath", filename);
			msg.setData(data);
			// The listener may be called off the main thread, so the view work is handed to
			// mhandler instead of being done here.
			mhandler.sendMessage(msg);
		
		}
		
		
	/**
	 * 根据下载返回的文件路径进行下一步动作
	 */
	public void doAfterDownloaded(String filename)
	{
		// An empty path counts as a failed download and posts -1, which shows the failure toast.
		if(!filename.equals(""))
		{
			Message msg=new Message();
			// Same suffix mapping as onFinish: "doc" sends 2, "aip" or "pdf" sends 1, and other
			// names send 0, which is ignored.
			if(filename.endsWith("doc"))
			{
				msg.what=2;
			}
			else if(filename.endsWith("aip") || filename.endsWith("pdf"))
			{
				msg.what=1;
			}
			Bundle data=new Bundle();
			data.putString("filepath", filename);
			msg.setData(data);
			mhandler.sendMessage(msg);
		}
		else
		{
			mhandler.sendEmptyMessage(-1);
		}
    }

		/**
		 * Progress, error and pause events are ignored; the screen only reacts to completed
		 * downloads.
		 */
		@Override
		public void onStart(long downloadId, int totalSize) {
			
		}
		
		@Override
		public void onError(long downloadId, String filename) {
			
		}
		
		@Override
		public void onPercent(long downloadId, int downloadBytes, int totalBytes) {
			
		}
		
		@Override
		public void onPaused(long downloadId) {
		}
		
		

	/**
	 * 初始化点聚在线control
	 */
	private void InitDJView(String tempfilepath)
		{
		
			// A new view is built for each finished PDF or aip download and replaces the field.
			djContentView = new DJContentView(getActivity());
			//设置字库路径
			String t = AppUtil.getStoragePath()+File.separator+"dj/fonts/";
			// The font folder must be set before a file is opened.
			String ret = "ret="+djContentView.setValue("SET_FONTFILES_PATH",AppUtil.getStoragePath()+File.separator+"dj/fonts/");	
			
		// aip files go through openTempFile and every other suffix through openFile.
		if (tempfilepath.endsWith("aip"))
			djContentView.openTempFile(tempfilepath);
	     else
			djContentView.openFile(tempfilepath);

		djContentView.setValue("DEL_FORCETYPE_VALUE", "8192");
		
		  try {
			  // The online license and login are attempted only when a user id for the PDF view is
			  // configured.
			  if(!MOABaseInfo.getDJUserId().equals(""))
			  {
				  DJgetLicOnline();	  
			  }
	           pdfForm.addView(djContentView);
	          
	      } 
	      catch (Exception e) 
	      {
	    	  ToastUtil.showShort(getActivity(), "PDF文件错误");
	    	  // On failure the method returns before the handwriting panel is created, so
	    	  // caltemexAction is not set for this file.
	    	  return;
	      }	
	      
	      caltemexAction=new HandwriteSignPanel(getActivity(), djContentView);
	     
	      // Missing or empty config falls back to width "2" and black, Color.rgb(0,0,0), which is
	      // -16777216. Both values go through Integer.parseInt, so a non-numeric config value
	      // throws NumberFormatException.
	      String penwidth=ConfigManager.getConfigValue("DJ_Write_Width");
	      if(penwidth==null || "".equals(penwidth))
	      {
	    	  penwidth="2";
	      }
	     
	      String pencolor=ConfigManager.getConfigValue("DJ_Write_Color");	     
	      if(pencolor==null || "".equals(pencolor))
	      {
	    	  pencolor=String.valueOf(Color.rgb(0,0,0));	    	 
	      }	     
	      caltemexAction.setPenAttributes(Integer.parseInt(penwidth),Integer.parseInt(pencolor));	      
	      
	      linShouxie.addView(caltemexAction.getView());
		}
		
		
		/**
		 * 在线授权
		 */
		private void DJgetLicOnline()
		{
			String liccheck="";
			// Licensing and login happen only when the current step allows PDF signing and the
			// user must sign.
			if(TodoAction.todoActivityInfo.CanPDFSign.equals("1") && MOABaseInfo.isUserNeedWriteSign() )
			{
				 try {
					// If the request throws, liccheck stays "", so the finally block logs success
					// only for a reply of "ok" (any case).
					liccheck= djContentView.getLicOnline(MOABaseInfo.getSetting("DJLicenseServer"),MOABaseInfo.getDJUserId());
					String licLog="djContentView liccheck="+liccheck;
		           } catch (ClientProtocolException e) {
		               e.printStackTrace();
		               ToastUtil.showShort(getActivity(), "点聚授权失败!");
		           } catch (IOException e) {
		               e.printStackTrace();
		               ToastUtil.showShort(getActivity(), "点聚授权失败!");
		           } finally {
		        	   if(liccheck.equalsIgnoreCase("ok"))
		        	   {
		        		   LogUtil.writeLog( "在线注册成功!");
		        	   }		            	
		           }
			   
			   // Login runs whether or not the license request succeeded; its return code is only
			   // logged.
			   int ret = djContentView.login(ConfigManager.getConfigValue("MOA_KEY_LoginId"),2,"");
			   String loginLog="djContentView login="+ret;
			   LogUtil.writeLog( "点聚登陆"+ret);
			}	
		}
		
		
		@Override
		public void OperatedjContentView(int operateid,HashMap<String, Object> optionvalue) {
			// Ids 1, 2, 3, 9, 10 and 11 fall through to freshPDF at the end to redraw; ids 4, 5,
			// 6, 7, 13, 14 and 15, and any unknown id, return without redrawing.
			if(operateid==1)
			{
				String node=optionvalue.get("node").toString();
				djContentView.pasteNodesToArea(djContentView.currNodeName,node);
			}
		    else if(operateid==2)
			{				
		    	djContentView.insertNote(djContentView.currNodeName, 7, 0, 0, 0, 0, 0);
			}else if(operateid==3)
			{
				djContentView.insertNote(djContentView.currNodeName, 8, 0, 0, 0, 0, 0);
			}
			else if(operateid==11)
			{
				// The text note is inserted only when a node name is supplied; the soft keyboard
				// is toggled either way.
				if(optionvalue.containsKey("write_nodename"))
				{
					String editnodename=optionvalue.get("write_nodename").toString();
	           
					int[] left_top,right_bottom;
					 // 文件坐标
					left_top=djContentView.getPageXY(djContentView.getLuruText().left,djContentView.getLuruText().top);
					right_bottom=djContentView.getPageXY(djContentView.getLuruText().right,djContentView.getLuruText().bottom);
					int height=right_bottom[1]-left_top[1];
					int width=right_bottom[0]-left_top[0];
					
					djContentView.insertNote(editnodename, 14, djContentView.getCurrPage(),left_top[0]+2000, left_top[1]+2000, width+10000, height+5000);
					 
					 int prop = djContentView.setValue(editnodename,":PROP:FACENAME:宋体");//字体名设置			 
					 int size =djContentView.setValue(editnodename,":PROP:FONTSIZE:14");//字号设置
					
					 List asyncNames=new ArrayList();
					 asyncNames.add(editnodename);
					 // The new node is made the only editable node, and key input from the panel
					 // goes to it.
					 djContentView.setEditNodes(asyncNames);
					 djContentView.setEditTextNote(caltemexAction.keyCodeEdit);
					 djContentView.setCurrAction(11);
					 
					 djContentView.activeTextNode(editnodename);
				}
				 InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		         inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   
			}
			else if(operateid==6)
			{
				djContentView.setCurrAction(0);
				return;
			}
			else if(operateid==5)
			{
				djContentView.delNodeText(djContentView.currNodeName);
				return;
			}
			else if(operateid==9)
			{
				djContentView.setValue(djContentView.currNodeName,"");
			}
			else if(operateid==4)
			{
				//手写设置
				String nodeName=optionvalue.get("write_nodename").toString();
				djContentView.activeNode(nodeName);		
			    djContentView.setCurrAction(11);
			    int isChar = djContentView.setValue(nodeName,":PROP:HWCHARFORMAT:2000,600,600");//设置连笔字体识别参数
			    return;
			}
			else if(operateid==10)
			{
				//插入手写识别内容
				if(optionvalue==null)
					return;
				String text=optionvalue.get("write_nodevalue").toString();
				djContentView.setValue(djContentView.currNodeName,text);
			}
			
			else if(operateid==7)
			{
				// The chosen pen width and color come back through request code 21 in
				// onActivityResult.
				startActivityForResult(new Intent(getActivity(), MOADJSettingActivity.class), 21);
				//笔形设置
				return;
			}
			else if(operateid==13)
			{
				ToastUtil.showShort(getActivity(), "请点击表单中的具体位置来放置签章");
				return;
			}
			else if(operateid==15)
			{
				
				//上一页
				if(djContentView.getCurrPage()!=0)
				{
					djContentView.changePage(-1);
					return;
				}
				else
				{
					ToastUtil.showShort(this, "已是第一页");
					return;
				}
			}
			else if(operateid==14)
			{
				//下一页
				if(djContentView.getCurrPage()!=djContentView.getPageCount()-1)
				{
					djContentView.changePage(1);
					return;
				}
				else
				{
					ToastUtil.showShort(this, "已是最后一页");
					return;
				}
			}
			else
			{
				return;
			}
			djContentView.freshPDF();
		}
		
		/**
		 * Created in InitDJView after the PDF view is added, and updated with new pen settings in
		 * onActivityResult.
		 */
		HandwriteSignPanel caltemexAction;
		
		/**
		 * Empty until SetDetailView sees a PDF body that the user may sign; passed as "pdfornodes"
		 * to the next step.
		 */
		private String  PdfOrNodes="";
		
		/**
		 * 获取线条正文
		 */
		private String getNodes()
		{
			String content="";
			if(djContentView!=null)
			{
				if(MOABaseInfo.getSignWriteType()==0)
				{
					djContentView.saveFile(TodoAction.getGwPdfPath());
				}
				else
				{
					 String conversion_nodes_str = djContentView.getNodes();//获取线条正文
			           if (!conversion_nodes_str.startsWith("error"))
			           {
			        	   content=conversion_nodes_str;	           	 
			           }   
				}
			}
			return content;
		}
	
	}
