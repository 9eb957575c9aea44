/*
 * Builds a share screen whose title, icon and prefilled text depend on the static platform and
 * shareType values, then sends that text when the share button is pressed. onCreate first collects
 * credentials for platforms 3, 4 and 5 from an OAuth verifier URL, the MyTencent singleton or
 * intent extras, and any exception there is printed and ignored. When shareType is 1, a click
 * checks the logged-in record's share state and stored post URLs before starting
 * UpdateShareStateThread and showing a sent notice. Otherwise it shows a loading dialog and starts
 * ShareWeiboThread. The three dialogs are created lazily, reused, and dismissed and cleared in
 * onDestroy.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.hero.context.BaseActivity;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.model.TrackInfo;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.share.RecordShareTask;
import com.app.hero.ui.dialog.ConfirmDialog;
import com.app.hero.ui.dialog.LoadingDialog;
import com.app.hero.weibosdk.MyAccessToken;
import com.app.hero.weibosdk.MyTencent;
import com.app.hero.weibosdk.OAuthOfWeibo;

public class ShareWeiboActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Static, so a value set once lasts for later instances; onCreate and onClick read it. Value 1
	 * shares the logged-in record, and any other value shares a general app message.
	 */
	public static int shareType=1;
	/**
	 * Platform code read by every switch here: 2, 3, 4 and 5 each get a title and icon, but only
	 * 3, 4 and 5 load credentials.
	 */
	public static int platform=3;
	/**
	 * 保存Token相关信息的文本字段
	 */
	String credentialKey;
	/**
	 * Holds a token secret, an open id or a password, depending on platform; credentialKey holds
	 * the matching token or user name.
	 */
	String credentialSecret;
	/**
	 * Set only through markShareConfirmed in the code shown.
	 */
	boolean shareConfirmed=false;
	String userId=null;
	private TextView contentView=null;
	private Button shareButton=null;	
	CheckBox ksongCheckBox=null;
	CheckBox lenovoCheckBox=null;
	private ConfirmDialog messageDialog=null;
	ConfirmDialog alertDialog=null;
	private LoadingDialog progressDialog=null;
	RecordShareTask shareHelper=null;
	String city=null;
	/**
	 * Time of the last accepted click; onClick ignores taps that come less than 500 ms after it.
	 */
	private long lastClickTime=0;
	private Handler handler=new ShareWeiboHandler(this);

	/**
	 * Shows a one-button alert, creating the dialog on first use and reusing it after that. If it
	 * is already visible, only its title and message change.
	 */
	static void showAlertDialog(ShareWeiboActivity activity,String caption,String msg){
		if(activity.alertDialog==null){
			activity.alertDialog=new ConfirmDialog(activity,new EmptyShareWeiboListener(activity));
			activity.alertDialog.setButtonCount(1);
		}
		activity.alertDialog.setTitle(caption);
		activity.alertDialog.setMessage(msg);
		if(!activity.alertDialog.isShowing()){
			activity.alertDialog.show();
		}
	}

	/**
	 * Does nothing when no progress dialog has been created or it is already hidden.
	 */
	static void dismissProgress(ShareWeiboActivity activity){
		if(activity.progressDialog!=null&&activity.progressDialog.isShowing()){
			activity.progressDialog.dismiss();
		}
	}

	static void markShareConfirmed(ShareWeiboActivity activity){
		activity.shareConfirmed=true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		try {
			switch(platform){
				case 3:
					Intent intent=getIntent();
					// Platform 3 reads the oauth_verifier query parameter from the callback URL
					// extra. Without that extra, the credential fields stay null.
					String url=intent.getStringExtra("oauth_verifier_url");
					if(url!=null){
						Uri uri = Uri.parse(url);
						String oauth_verifier = uri.getQueryParameter("oauth_verifier");
						OAuthOfWeibo.getInstance().setOauthVerifier(oauth_verifier);
						// The verifier is set on the singleton first. The access token string
						// fetched next is then split by MyAccessToken into token, secret and user
						// id.
						String newAccessToken=OAuthOfWeibo.getInstance().getAccessToken();
						MyAccessToken accessToken=new MyAccessToken(newAccessToken);
						credentialKey=accessToken.getToken();
						credentialSecret=accessToken.getTokenSecret();
						userId=accessToken.getUserId();
					}
				break;
				case 4:
					// Platform 4 uses user id "0" with the access token and open id held by the
					// MyTencent singleton.
					userId="0";
					credentialKey=MyTencent.getInstance().getmAccessToken();
					credentialSecret=MyTencent.getInstance().getmOpenId();
				break;
				case 5:
					userId="0";
					// Platform 5 takes user name and password extras. If the extras bundle is
					// null, this throws and the catch below leaves the fields null.
					Bundle extras=getIntent().getExtras();
					credentialKey=extras.getString("username");
					credentialSecret=extras.getString("password");
				break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		setContentView(R.layout.share_weibo_ui);
		city=getIntent().getStringExtra("BUNDLE_KEY_CITY");
		TextView titleView=(TextView)findViewById(R.id.title);
		String title="";
		switch(platform){
			case 3:
				title="新浪微博分享";
			break;
			case 4:
				title="腾讯空间分享";
			break;
			case 2:
				title="人人分享";
			break;
			case 5:
				title="网易微博分享";
			break;
		}
		titleView.setText(title);
		contentView=(TextView)findViewById(R.id.content);
		String content="";
		// A record share puts the logged-in record's song name and score into the text. If that
		// lookup throws, for example because there is no logged-in record, the text becomes empty.
		if(shareType==1){
			try{
				switch(platform){
					case 2:
						content="我用K歌达人herook android版演唱了《"+RecordManager.getInstance().getCurrentLogInRecord().getSongName()+"》,得到"
					+RecordManager.getInstance().getCurrentLogInRecord().getScore()+"分,快来听听啊。";
					break;
					case 3:
					case 4:
					case 5:
						content="@星禾手机的朋友们 我报名参加了#我是星禾音乐达人#活动，是用手机的#K歌达人大赛版#软件在#"+city+"#报名的，录音得分60以上才能参与报名，我可是得了"+RecordManager.getInstance().getCurrentLogInRecord().getScore()
					+"分哦，演唱曲目是《"+RecordManager.getInstance().getCurrentLogInRecord().getSongName()+"》，大家有兴趣就快来听听吧！";
					break;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				content="";
			}
		}
		else{
			switch(platform){
				case 2:
					content="我在玩超in的移动卡拉OK应用K歌达人herook android版,大家快来一起K歌吧！";
				break;
				case 3:
				case 4:
				case 5:
					content="我在玩超in的移动卡拉OK应用#K歌达人herook# android版,大家快来一起K歌吧！";
				break;
			}
		}
		// The text is parsed as HTML. onClick later sends the view's displayed plain text, not
		// this raw string, so any markup is stripped before sending.
		contentView.setText(Html.fromHtml(content));
		
		shareButton=(Button)findViewById(R.id.shareToWeiboButton);
		shareButton.setOnClickListener(this);
		ksongCheckBox=(CheckBox)findViewById(R.id.ksongCheckBox);
		lenovoCheckBox=(CheckBox)findViewById(R.id.lenovoCheckBox);
		ImageView iconView=(ImageView)findViewById(R.id.iconView);
		switch(platform){
			case 3:
				iconView.setBackgroundResource(R.drawable.sina_share);
			break;
			case 4:
				iconView.setBackgroundResource(R.drawable.tencent_space_share);
			break;
			case 2:
				iconView.setBackgroundResource(R.drawable.renren_share);
			break;
			case 5:
				iconView.setBackgroundResource(R.drawable.net_163_share);
			break;
		}
		// The volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The dialogs are dismissed and released so none stays attached to the destroyed window.
		shareHelper=null;
		if(messageDialog!=null){
			if(messageDialog.isShowing()){
    			messageDialog.dismiss();
	    	}
		    messageDialog=null;
		}
		if(alertDialog!=null){
			if(alertDialog.isShowing()){
    			alertDialog.dismiss();
	    	}
			alertDialog=null;
		}
		if(progressDialog!=null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
	    	}
			progressDialog=null;
		}
	}
	@Override
	public void onClick(View v) {
		// Debounce: a second tap 300 ms after an accepted one fails the 500 ms test and is
		// dropped.
		if((System.currentTimeMillis()-lastClickTime)>=500L) {
			lastClickTime=System.currentTimeMillis();
			if(v==shareButton){
				ButtonClickCountManager.getInstance().updateBlogClick();
				String finalContent=contentView.getText().toString();
				if(shareType==1){
					TrackInfo info=RecordManager.getInstance().getCurrentLogInRecord();
					// With no logged-in record, the click does nothing.
					if(info!=null){
						// Share state 2 is waiting, 1 is sharing, and both block a new share.
						if(info.getShareState()==2){
    						AppHelper.showToast(this, "当前录音正在等待分享");
			    			return;
			    		}
						else if(info.getShareState()==1){
    						AppHelper.showToast(this, "当前录音正在分享");
			    			return;
				    	}
				    	else{
				    		// Already-shared check per platform: 2 and 4 use share state 3; 3 and 5
				    		// look for a stored post URL keyed by the record's name.
				    		switch(platform){
				    			case 2:
				    			case 4:
				    				if(info.getShareState()==3){
				    					AppHelper.showToast(this, "当前录音已分享成功");
					    				return;
				    				}
				    			break;
				    			case 3:
				    				String url=RecordManager.getInstance().getSinaWeiboUrl(info.getRecordName());
		    						if(url!=null&&url.length()>0){
				    					AppHelper.showToast(this, "当前录音已分享成功");
					    				return;
			    					}
				    			break;
				    			case 5:
				    				String weiboUrl=RecordManager.getInstance().get163WeiboUrl(info.getRecordName());
		    						if(weiboUrl!=null&&weiboUrl.length()>0){
				    					AppHelper.showToast(this, "当前录音已分享成功");
					    				return;
			    					}
				    			break;
				    		}
				    	}
						// Reached only when no blocking share state or stored URL was found. The
						// notice appears right away, without waiting for the thread to finish.
						new UpdateShareStateThread(this,finalContent).start();
					    showMessageDialog("分享到微博","<b>请求已发送</b><small>(因为服务器和微博同步需要时间,可能不会马上在微博上显示,请耐心等待)</small>");
					}
				}
				else{
					// Non-record share. The progress dialog is reused across clicks, and
					// shareHelper is created once and kept until onDestroy clears it.
					if(progressDialog==null){
					    progressDialog=new LoadingDialog(this);
					}
   					progressDialog.setMessage("正在分享...");
					progressDialog.show();
			   		if(shareHelper==null){
			   			shareHelper=new RecordShareTask();
			   		}					
					new ShareWeiboThread(this,finalContent).start();
				}
			}
		}
	}
	/**
	 * Uses the same create-once, update-text pattern as showAlertDialog, but the dialog is wired
	 * to ShareWeiboFinishListener.
	 */
	final void showMessageDialog(String caption,String msg){
		if(messageDialog==null){
			messageDialog= new ConfirmDialog(this,new ShareWeiboFinishListener(this));
	        messageDialog.setButtonCount(1);
		}
		messageDialog.setTitle(caption);
		messageDialog.setMessage(msg);
		if(!messageDialog.isShowing()){
			messageDialog.show();
		}
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    	
		return super.onKeyDown(keyCode, event);
	}
    @Override
    protected void onStop(){
    	super.onStop();
    }
	@Override
	protected void onResume() {
		super.onResume();
		// A dialog that is still showing on resume is dismissed and shown again, which redisplays
		// it over the resumed window.
		if(messageDialog!=null){
			if(messageDialog.isShowing()){
				messageDialog.dismiss();
				messageDialog.show();
			}
		}
		if(alertDialog!=null){
			if(alertDialog.isShowing()){
				alertDialog.dismiss();
				alertDialog.show();
			}
		}
    }
}
