/*
 * Lets the user send a friend request with a verification message to another user over XMPP.
 * onCreate reads the "user" and "person" extras: person fills the header picture, name and
 * address, while user supplies the id the request targets. Pressing the right title button checks
 * the message and the network, logs in to XMPP first if needed, and then sends an IQ through
 * XmppMSGManager. The screen closes only when sendGroupMakeFriendBack reports the reply.
 */
package com.garmenia.jinmuzhi.ui.find;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.MinePerson;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.ui.base.BaseActivity;
import com.garmenia.jinmuzhi.utils.DialogUtil;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.views.TitleBarView;

import java.util.HashMap;

public class ActAddFriend extends BaseActivity {

    private TitleBarView head;

    private EditText et_post;
    private ImageView iv_header;
    private TextView tv_name,tv_position;
    private MinePerson person;
    private UserBean user;
    private Dialog dialog;
    @Override
    public boolean XmppIsCallbackEnable() {
        return true;
    }

    @Override
    public String XmppGetItemName() {
        return "ActAddFriend";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addfriend);
        user = (UserBean) getIntent().getSerializableExtra("user");
        person = (MinePerson) getIntent().getSerializableExtra("person");

        setupView();
    }



    private void setupView() {
        // One progress dialog is reused. It is shown on each tap and cancelled on every early exit
        // and after the request is handed off.
        dialog = DialogUtil.getCenterProgressDialog(ActAddFriend.this,"请稍等...",true);
        head = (TitleBarView)findViewById(R.id.head);
        head.getCenterTitle().setText("加为好友");
        head.setBtnLeft(R.drawable.back_arrow);
        head.setBtnRightText("确定");
        head.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });
        head.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
                // Only a zero-length message is rejected; a message made only of spaces is sent.
                if(et_post.getText().toString().equals("") || et_post.getText().toString().isEmpty()){
                    dialog.cancel();
                    ActAddFriend.this.showToast("请输入验证消息 ");
                    return;
                }
                if(MyApplication.isNetworkAvailable(ActAddFriend.this)){
                    // When not logged in, login runs on a background thread, and the request is
                    // built and sent in onPostExecute, back on the UI thread.
                    if(!XmppMSGManager.getInstence().isLogined()){
                        // Log in first in the background, then send the friend request
                        class Mytask extends AsyncTask<String, String, String>{

                            public Mytask() {
                                super();

                            }

                            @Override
                            protected String doInBackground(String... params) {
                                MyApplication.getInstance().login();
                                try {
                                    // The 500 ms pause delays the send after login() returns. An
                                    // interrupt only prints the trace, and the send still happens.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                // The IQ is built from the stored uid with the "@ai" suffix and
                                // "sns.ai". Its map holds the target's uid and the typed message.
                                IQ  iq = new IQ(MyApplication.getInstance().getPerferceMap().get("uid")+"@ai","sns.ai");
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("uid",user.getUserId());
                                map.put("post",   et_post.getText().toString());

                                iq.setMap(map);
                                XmppMSGManager.getInstence().sendGroupMakeFriend(iq);

                                dialog.cancel();

                            }
                        }
                        new Mytask().execute();

                    }else{
                        IQ  iq = new IQ(MyApplication.getInstance().getPerferceMap().get("uid")+"@ai","sns.ai");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("uid",user.getUserId());
                        map.put("post",   et_post.getText().toString());

                        iq.setMap(map);

                        XmppMSGManager.getInstence().sendGroupMakeFriend(iq);
                        // The dialog closes as soon as the IQ is passed on, not when the reply
                        // arrives.
                        dialog.cancel();

                    }


                }else{
                    dialog.cancel();
                    ActAddFriend.this.showToast("无网络连接 ");

                }


            }
        });


        iv_header = (ImageView) findViewById(R.id.iv_header);

        mImageLoader.DisplayImage(person.getSmallavatar(), iv_header, false);

        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_name.setText(person.getName());
        tv_position = (TextView)findViewById(R.id.tv_position);
        tv_position.setText(person.getAddress());
        // et_post is assigned after the listeners are set, but it is only read when the button is
        // clicked, after setupView has finished.
        et_post = (EditText)findViewById(R.id.et_post);




    }

    @Override
    public void sendGroupMakeFriendBack(IQ mMessage) {
        super.sendGroupMakeFriendBack(mMessage);
        showToast("请求发送成功");
        finish();
    }




}
