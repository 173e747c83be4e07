/*
 * Searches stored messages by keyword and opens the matching conversation. Each edit to et_search
 * trims the text and, unless it is blank or the word null, asks sqliteDBService.getSMessageByKey
 * for matches and binds them to a new SimpleMessageAdapter. The same search_sMessageList then
 * backs item taps, which choose the chat screen by message type. Tapping the root layout or the
 * cancel button leaves the screen.
 */
package com.garmenia.jinmuzhi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.adapter.SimpleMessageAdapter;
import com.garmenia.jinmuzhi.bean.SimpleMessage;
import com.garmenia.jinmuzhi.bean.SimpleMessageType;
import com.garmenia.jinmuzhi.ui.base.BaseActivity;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;
import com.garmenia.jinmuzhi.ui.groupchat.ActDiscussChat;
import com.garmenia.jinmuzhi.ui.groupchat.ActGroupChat;

import java.util.ArrayList;

public class ActNativeMessage extends BaseActivity{
	private EditText et_search;
	private Button btn_cance;
	private ListView listview;
	RelativeLayout rela;
	private ArrayList<SimpleMessage> search_sMessageList;
	private SimpleMessageAdapter searchAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bykeywird);
		
		setupView();
	}

	private void setupView() {
		et_search = (EditText) findViewById(R.id.et_search);
		btn_cance = (Button) findViewById(R.id.btn_cance);
		listview = (ListView) findViewById(R.id.listview);
		rela = (RelativeLayout) findViewById(R.id.root);
		rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_cance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Blank text, or the word null in any letter case, hides the list without
				// querying. For example, "  " trims to an empty string and is treated as blank.
				if (arg0 == null || arg0.toString().trim().equals("") || arg0.toString().trim().equalsIgnoreCase("null")) {
					listview.setVisibility(View.INVISIBLE);
					return;
				}

				// The query uses the trimmed text, so " abc " searches for abc.
				search_sMessageList = sqliteDBService.getSMessageByKey(arg0.toString().trim());
				// A null result hides the list, so no row of an earlier result can be tapped.
				if (search_sMessageList != null) {
					searchAdapter = new SimpleMessageAdapter(ActNativeMessage.this, search_sMessageList);
					listview.setAdapter(searchAdapter);
					listview.setVisibility(View.VISIBLE);
				} else {
					listview.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row position indexes the list last bound to the adapter, so each row lines up
				// with its entry.
				SimpleMessage sMessage = search_sMessageList.get(arg2);
				// Single chats pass the user under toChatUser; group and discussion chats both
				// pass the group under toGroup. A message of any other type opens nothing.
				if (sMessage.getType() == SimpleMessageType.CHATMESSAGE) {
					Intent intent = new Intent(ActNativeMessage.this, ChartActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("toChatUser", sMessage.getUserTo());
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (sMessage.getType() == SimpleMessageType.GROUPMESSAGE) {
					Intent intent = new Intent(ActNativeMessage.this, ActGroupChat.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("toGroup", sMessage.getGroup());
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (sMessage.getType() == SimpleMessageType.DISCUSSMESSAGE) {
					Intent intent = new Intent(ActNativeMessage.this, ActDiscussChat.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("toGroup", sMessage.getGroup());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public boolean XmppIsCallbackEnable() {
		// Returns false, unlike ActHost, which returns true from this hook.
		return false;
	}

	@Override
	public String XmppGetItemName() {
		return "ActNativeMessage";
	}
}
