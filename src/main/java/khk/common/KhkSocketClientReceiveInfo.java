package khk.common;

public class KhkSocketClientReceiveInfo {
	int charset = 1; //字符编码：1:UTF-8, 2:GBK
	int format = 1;  //消息格式：1:JSON, 2:XML
	int length = 0;  //消息长度
	String cs = "UTF-8"; //字符串格式
	String fm = "JSON";  //消息体格式
}
