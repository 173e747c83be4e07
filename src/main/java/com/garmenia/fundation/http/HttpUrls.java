/*
 * Builds the server endpoint strings once, when the class first loads, from two host names read
 * from system properties with built-in defaults; the hosts cannot change after that.
 */
package com.garmenia.fundation.http;

public class HttpUrls {

		// hosts can be pointed elsewhere (tests and the start command use 127.0.0.1)
		private static final String ApiHost = System.getProperty("jinmuzhi.api.host", "203.0.113.10");
		private static final String MediaHost = System.getProperty("jinmuzhi.media.host", "203.0.113.20");

		public  static String BaseUrl = "http://" + ApiHost + ":17075/jinmuzhi/";
		public static String BaseMediaUrl = "http://" + MediaHost + ":8080";
		/**
		 * Holds only the bare media host, with no scheme or port, unlike its neighbours.
		 */
		public static String BaseImUrl = MediaHost;
		public static String Base = "http://" + ApiHost;
		public static String BaseHtml = "http://" + MediaHost + ":8093/index.php/RegistrationProtocol/webview";
		public static String url1 = "http://" + MediaHost + ":8093/hert/lactagogue.html";
		public static String url2 = "http://" + MediaHost + ":8093/hert/message.html";
		public static String url3 = "http://" + MediaHost + ":8093/hert/mothertochild.html";
		public static String url4 = "http://" + MediaHost + ":8093/hert/postpartum.html";

}
