package wst.webview;

import com.garmenia.jinmuzhi.ui.yuesao.WebActivity;

/**
 * A notice page (the user agreement): extras "title" and "url", as WebActivity.
 */
public class NoticDetailAcitvity extends WebActivity {
}
