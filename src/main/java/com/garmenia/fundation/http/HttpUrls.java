package com.garmenia.fundation.http;

public class HttpUrls {

		public  static String BaseUrl = "http://203.0.113.10:17075/jinmuzhi/";
		public static String BaseMediaUrl = "http://203.0.113.20:8080";
		public static String BaseImUrl = "203.0.113.20";
		public static String Base = "http://203.0.113.10";
		public static String BaseHtml = "http://203.0.113.20:8093/index.php/RegistrationProtocol/webview";
		public static String url1 = "http://203.0.113.20:8093/hert/lactagogue.html";
		public static String url2 = "http://203.0.113.20:8093/hert/message.html";
		public static String url3 = "http://203.0.113.20:8093/hert/mothertochild.html";
		public static String url4 = "http://203.0.113.20:8093/hert/postpartum.html";

}
