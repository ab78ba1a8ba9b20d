/*
 * Android fragment that shows one game entry: its logo, name and HTML introduction, a share
 * action, and a download button whose label and click action follow the game's current download
 * state. The game comes from setItem, which must be called before the view is created. Otherwise
 * onCreateView returns the bare layout. onCreate builds the download manager and context that
 * every click handler later relies on. initProgressBar is the single place that reads the state
 * from Constants.getGameState and rewires the button, the logo dimming, the tag and the logo
 * click. It runs when the view is built and whenever the fragment becomes visible to the user.
 * Download ids are stored in Constants.download, keyed by the game id as a string, so later states
 * can resume, pause, restart, install or launch that same download.
 */
package com.talrinex.jiyouce;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.CustomeDialog;
import com.talrinex.jiyouce.util.CustomeDialog.ButtonCallBack;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.util.UmengSharedUtil;
import com.talrinex.jiyouce.vo.FoundDetailVo;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.mozillaonline.providers.downloads.DownloadManager.Query;
import com.mozillaonline.providers.downloads.DownloadManager.Request;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

public class FoundDetailFragment extends Fragment{

	FoundDetailVo item;
	Context context;
	UmengSharedUtil sharedUtil;
	ImageLoaderUtil loader;
	protected SharedPreferences sharedPrefs;
	protected ServerDao serverDao;
	/**
	 * Set by setUserVisibleHint. initProgressBar does nothing while this is false, so a hidden
	 * page never rebinds its button.
	 */
	private boolean isVisibale=false;
	private DownloadManager mDownloadManager;
	ImageView imageView;
	/**
	 * state holds the value from the last initProgressBar call. The logo click listener reads it
	 * when clicked, not when it is created.
	 */
	int state,id;
	ImageView logo;
	TextView download,name,tag,share;
	WebView content;
	Html.ImageGetter imgGetter;
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Analytics page start and end are paired here and in onPause under the same page name, so
	 * each visible stretch is counted once.
	 */
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("FoundDetailFragment");
		 DCPage.onEntry("FoundDetailFragment");
	}
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("FoundDetailFragment");
		 DCPage.onExit("FoundDetailFragment");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The flag must be stored before initProgressBar runs, because that method checks it. If
		// this is called before onCreateView, download is still null and the refresh is skipped.
		isVisibale=isVisibleToUser;
		if (isVisibleToUser) {
			initProgressBar();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = getActivity().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
		serverDao = new ServerDao(this.getActivity());
		loader=new ImageLoaderUtil(getActivity());
		context=getActivity();
		// The manager is scoped to this app's package name. Every enqueue, query, pause, resume
		// and restart below goes through this one instance.
		mDownloadManager = new DownloadManager(context.getContentResolver(),context.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_found_detail, container, false);
		logo=(ImageView)v.findViewById(R.id.fragment_found_detail_image);
		download=(TextView)v.findViewById(R.id.fragment_found_detail_download);
		name=(TextView)v.findViewById(R.id.fragment_found_detail_name);
		share=(TextView)v.findViewById(R.id.fragment_found_detail_share);
		content=(WebView)v.findViewById(R.id.fragment_found_detail_content);
		tag=(TextView)v.findViewById(R.id.fragment_found_detail_image_gray);
		imageView=(ImageView)v.findViewById(R.id.fragment_found_detail_content_imageView);
		// Without an item nothing is bound and initProgressBar is not called, so the button keeps
		// no listener.
		if (item == null) {
			return v;
		}
		loader.displayRoundedImage(item.getLogo(), logo);
		name.setText(item.getName());
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharedUtil=new UmengSharedUtil(getActivity());
				try {
					// Html.fromHtml turns the HTML introduction into plain text for the share
					// message, sent as "name：text" with the logo. Any exception, such as a missing
					// introduction, is swallowed and nothing is shared.
					String c=Html.fromHtml(item.getIntroduce()).toString();
					sharedUtil.openShared(item.getName()+"："+c, item.getLogo());
				} catch (Exception e) {
				}
				
			}
		});
		// Returns a drawable for an image only when the loader already has its bitmap, sized to
		// the bitmap's intrinsic bounds. Otherwise it returns null and starts an async load into
		// imageView. When that load completes, message 1 is posted to handler.
		imgGetter=new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String img) {
				Drawable d=null;
				Bitmap image=loader.getBitmap(img);
				if (image!=null) {
					try {
						d=new BitmapDrawable(getActivity().getResources(), image);
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					} catch (Exception e) {
					}
				}
				if (d==null) {
					loader.loadImage(img, imageView, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							handler.sendEmptyMessage(1);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
				}
			
				return d;
			}
		};
		// With a null base URL, the introduction HTML is rendered as given, in UTF-8.
		content.loadDataWithBaseURL(null, item.getIntroduce(), "text/html", "utf-8", null);
		initProgressBar();
		return v;
	}
	public void setItem(FoundDetailVo item){
		this.item=item;
	}
	 public void initProgressBar() {
		 
		 // Both conditions are required: an item to describe and a visible page. Calls made during
		 // paging for off-screen fragments exit here.
		 if (item!=null&&isVisibale) {;
		TextView downloadButton=download;
		 try {
			 if (downloadButton!=null) {
				 // State 0 shows download, 1 and 5 show continue, 2 shows install, 3 shows open,
				 // and 4 shows the pause label. Any other value leaves onclickListener null, which
				 // clears the button's click handler further down.
				 state=Constants.getGameState(item.getGID()+"",getActivity());
		         OnClickListener onclickListener = null;
		         switch (state) {
				case 0:
					downloadButton.setText(getActivity().getResources().getString(R.string.download));
					onclickListener = new View.OnClickListener() {
			             @Override
			             public void onClick(View v) {
			            	 // When the network type is anything other than 1, a confirmation
			            	 // dialog with the net_tip text is shown first. The download is queued
			            	 // only from ready(), and cancel does nothing.
			            	 if (CheckNetState.getAPNType(context)!=1) {
			            		 CustomeDialog dialog=new CustomeDialog(context);
			            		 dialog.showDialog(new ButtonCallBack() {
									
									@Override
									public void ready() {
										String url = item.getDownloadUrl();  
						                 Uri srcUri = Uri.parse(url);
						                 Request request=new Request(srcUri);
						                 request.setDestinationInExternalPublicDir(Constants.SD_PATH, apkFileName(item.getName()));
						                 request.setShowRunningNotification(false);
						                 request.setTitle(item.getName());
						                 request.setDescription(item.getGID()+" "+item.getPackageName()+" "+item.getLogo());
						                 long id=mDownloadManager.enqueue(request);
											// The new download id is recorded per game id so the
											// later states can find this download. initProgressBar
											// then refreshes the button for the new state.
											Constants.download.put(item.getGID()+"", id);
											initProgressBar();
											Constants.umengGameCount(context,
													item.getGID()+"", item.getName(),
													item.getPackageName(), "gameStartDownload");
									}
									
									@Override
									public void cancle() {
										
									}
								},context.getResources().getString(R.string.net_tip));
			            		 
			            	 }else{
			            	String url = item.getDownloadUrl();  
 		                 Uri srcUri = Uri.parse(url);
 		                 Request request=new Request(srcUri);
 		                 request.setDestinationInExternalPublicDir(Constants.SD_PATH, apkFileName(item.getName()));
 		                 request.setShowRunningNotification(false);
 		                 request.setTitle(item.getName());
 		                 request.setDescription(item.getGID()+" "+item.getPackageName()+" "+item.getLogo());
 		                 long id=mDownloadManager.enqueue(request);
 			    			Constants.download.put(item.getGID()+"", id);
 			    			 Constants.umengGameCount(context, item.getGID()+"", item.getName(), item.getPackageName(), "gameStartDownload");
 			    			initProgressBar();
			            	 }
			             }
			         };
					break;
				case 1:
					downloadButton.setText(getActivity().getResources().getString(R.string.download_continue));
					 onclickListener = new OnClickListener() {
			             @Override
			             public void onClick(View v) {
			            	 try {
			            		 if (CheckNetState.getAPNType(context)!=1) {
				            		 CustomeDialog dialog=new CustomeDialog(context);
				            		 dialog.showDialog(new ButtonCallBack() {
										
										@Override
										public void ready() {
											try {
												// Resumes the download recorded for this game. If no
												// id is recorded or the call fails, the exception is
												// swallowed and the button stays unchanged.
												mDownloadManager.resumeDownload(Constants.download.get(item.getGID()+""));
											} catch (Exception e) {
											}
										}
										
										@Override
										public void cancle() {
											
										}
									},context.getResources().getString(R.string.net_tip));
				            		 
				            	 }else{
				            		 try {
				            			 mDownloadManager.resumeDownload(Constants.download.get(item.getGID()+""));
									} catch (Exception e) {
									}
				            	 }
								} catch (Exception e) {
									e.printStackTrace();
								}
			             }
			         };
					break;
				case 2:
					downloadButton.setText(getActivity().getResources().getString(R.string.download_install));
					onclickListener = new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
										// Looks up the recorded download. Only when a row exists
										// does openCurrentDownload prompt installation from its
										// local file. The cursor is closed either way.
										Query query = new Query().setFilterById(Constants.download.get(item.getGID()+""));
										Cursor mCursord = mDownloadManager.query(query);
										if (mCursord.moveToFirst()) {
											openCurrentDownload(mCursord);
										}
									 mCursord.close();
		                    }
		                };
					break;
				case 3:
					downloadButton.setText(getActivity().getResources().getString(R.string.download_open));
					onclickListener = new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                		try {
									Query query = new Query().setFilterById(Constants.download.get(item.getGID()+""));
									Cursor mCursord = mDownloadManager.query(query);
									try {
									if (mCursord.moveToFirst()) {
										String des=mCursord
												.getString(mCursord
														.getColumnIndexOrThrow("description"));
										// Index 1 of the space-split description is the package
										// name stored at enqueue time. The gameOpen analytics
										// event is sent after the cursor is closed, even when no
										// row was found.
										String pkg=des.split(" ")[1];
										Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}
									} finally {
									mCursord.close();
									}
									 Constants.umengGameCount(context, item.getGID()+"", item.getName(), item.getPackageName(), "gameOpen");
		                		} catch (Exception e) {
									e.printStackTrace();
								}
		                    }
		                };
					break;
				case 4:
					downloadButton.setText(R.string.download_pause);
					onclickListener = new OnClickListener() {
			             @Override
			             public void onClick(View v) {
			            	 try {
								// Clicking while state 4 is showing pauses the recorded download.
								// Errors are ignored.
								mDownloadManager.pauseDownload(Constants.download.get(item.getGID()+""));
							} catch (Exception e) {
							}
			             }
			         };
					break;
				case 5:
					downloadButton.setText(getActivity().getResources().getString(R.string.download_continue));
					onclickListener = new OnClickListener() {
			             @Override
			             public void onClick(View v) {
			            	 try {
			            		 if (CheckNetState.getAPNType(context)!=1) {
				            		 CustomeDialog dialog=new CustomeDialog(context);
				            		 dialog.showDialog(new ButtonCallBack() {
										
										@Override
										public void ready() {
											// State 5 calls restartDownload, not resumeDownload as
											// state 1 does, after the same network confirmation
											// rule.
											mDownloadManager.restartDownload(Constants.download.get(item.getGID()+""));
										}
										
										@Override
										public void cancle() {
											
										}
									},context.getResources().getString(R.string.net_tip));
				            		 
				            	 }else{
				            		 mDownloadManager.restartDownload(Constants.download.get(item.getGID()+""));
				            	 }
							} catch (Exception e) {
								e.printStackTrace();
							}
			            	
			             }
			         };
					break;

				default:
					break;
				}
		         // Replaces any listener from an earlier refresh, so the button always matches the
		         // state just read.
		         downloadButton.setOnClickListener(onclickListener);
		        
		         if (state==0) {
				    	// Only state 0 keeps the logo at normal brightness. Every other state dims
				    	// it by -80, and the overlay tag appears only for install (2) or open (3).
				    	loader.changeLight(logo, 0);
				    	tag.setVisibility(View.GONE);
						}else {
						loader.changeLight(logo, -80);
						if (state==2) {
		                //安装
		                	tag.setVisibility(View.VISIBLE);
		                	tag.setText(R.string.download_install);
						}else if (state==3) {
		               //打开
		                	tag.setVisibility(View.VISIBLE);
		                	tag.setText(R.string.download_open);
						}else {
							tag.setVisibility(View.GONE);
						}
						}
		         logo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Tapping the logo repeats the install or open actions for states 2 and 3.
						// Any other state opens GameDetailActivity with the game id as GAMEID and
						// a right-to-center slide animation.
						if (state==2) {
											Query query = new Query().setFilterById(Constants.download.get(item.getGID()+""));
											Cursor mCursord = mDownloadManager.query(query);
											if (mCursord.moveToFirst()) {
												openCurrentDownload(mCursord);
											}
											 mCursord.close();
											 Constants.umengGameCount(context, item.getGID()+"", item.getName(), item.getPackageName(), "gameInstall");
							}else if (state==3) {
								//		打开游戏
		                		try {
									Query query = new Query().setFilterById(Constants.download.get(item.getGID()+""));
									Cursor mCursord = mDownloadManager.query(query);
									try {
									if (mCursord.moveToFirst()) {
										String des=mCursord
												.getString(mCursord
														.getColumnIndexOrThrow("description"));
										String pkg=des.split(" ")[1];
										Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}
									} finally {
									mCursord.close();
									}
									 Constants.umengGameCount(context, item.getGID()+"", item.getName(), item.getPackageName(), "gameOpen");
		                		} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
//								进入游戏详情
								Intent intent=new Intent(getActivity(),GameDetailActivity.class);
								intent.putExtra("GAMEID",item.getGID());
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
							}
					}
				});
			}
		} catch (Exception e2) {
		}
		 }
	 }
	 
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// sharedUtil exists only after the share button has been clicked. Until then there is
			// no share login in progress to forward results to.
			if (sharedUtil == null)
				return;
			// Hands the result to the share library's single sign-on handler for this request
			// code, if one is registered, so the login started by sharing can finish.
			UMSsoHandler ssoHandler=sharedUtil.getUMS().getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null){
			    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			   }
		}
		private static String apkFileName(String name) {
			// Slashes and backslashes become underscores, so the name cannot add path segments.
			// For example "A/B\C" becomes "A_B_C.apk", and a null name gives "null.apk".
			return String.valueOf(name).replace('/', '_').replace('\\', '_') + ".apk";
		}
		private void openCurrentDownload(Cursor cursor) {
			try {
				// local_uri is the file the download manager wrote.
				Uri localUri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("local_uri")));
				ContentResolver resolver=context.getContentResolver();
				// Opening and closing the file checks that it can be read before the installer is
				// launched. A missing file throws, the exception is caught, and no prompt appears.
				ParcelFileDescriptor file = resolver.openFileDescriptor(localUri, "r");
				file.close();
				Intent promptInstall=new Intent("android.intent.action.VIEW").setDataAndType(localUri,"application/vnd.android.package-archive");
				// FLAG_GRANT_READ_URI_PERMISSION lets the package installer read the file's URI.
				// The intent's MIME type is the standard APK type.
				promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(promptInstall);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
}
