package com.garmenia.jinmuzhi.ui.groupchat;

/** The chat of a discussion: a group chat under its own name (extra "toGroup"). */
public class ActDiscussChat extends ActGroupChat {
}
