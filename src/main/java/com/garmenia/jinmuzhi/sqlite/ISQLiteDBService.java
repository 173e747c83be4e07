package com.garmenia.jinmuzhi.sqlite;

import com.garmenia.jinmuzhi.bean.Group;
import com.garmenia.jinmuzhi.bean.SimpleMessage;
import com.garmenia.jinmuzhi.bean.SimpleMessageType;
import com.garmenia.jinmuzhi.bean.UserBean;

import java.util.ArrayList;

/**
 * The logged-in user's own data: contacts, groups and conversations.
 */
public interface ISQLiteDBService {

	/** 保存好友（已有同 uid 的则更新） */
	void saveContacts(UserBean user);

	/** 保存用户资料，不改变其是否为好友 */
	void saveUserBean(UserBean user);

	/** 全部好友 */
	ArrayList<UserBean> getUserBeanList();

	/** 按 uid 取已保存的用户，没有则为 null */
	UserBean getUserBeanByUseruId(String uid);

	/** 删除全部已保存的用户 */
	void deleteAllUserBean();

	/** 按群 id 取群，没有则为 null */
	Group getMyGroupBygroupId(String groupId);

	/** 收到一条消息：对方 uid 或群 id 为 key 的会话换成最新内容、未读数加一，排到最前；名称取已保存的用户或群，没有时为 key */
	void saveSMessage(SimpleMessageType type, String key, String content);

	/** 全部会话，新的在前 */
	ArrayList<SimpleMessage> getSMessageList();

	/** 名称或内容包含 key 的会话 */
	ArrayList<SimpleMessage> getSMessageByKey(String key);
}
