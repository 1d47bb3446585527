/*
 * Sends a request string to a server either over a raw TCP socket or as an HTTP POST, and delivers
 * the reply later as a TcpRequestMessage on the default EventBus. The constructor picks the
 * transport from whether the host begins with "http". Each request call starts a new thread, so
 * callers never block and must subscribe to the bus to get the result. The HTTP threads turn the
 * message into key/value pairs with Jsonparse, send them as a form body or as headers, and parse
 * the reply as JSON. The TCP thread writes the raw bytes and reads one fixed-size block, and code
 * 1 or -1 marks success or failure.
 */
package com.evdeto.jlpay.device;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.net.json.Jsonparse;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class TcpRequest {

  	/**
  	 * Used only when ConnectType is 0. CheckResponseThread closes it after each exchange, so a
  	 * later TCP request on this instance needs the new socket that tryotherpoint creates.
  	 */
  	private Socket socket ;
	private InetSocketAddress inetAddress;
	private final static int REQUEST_TIMEOUT = 10*1000;//设置请求超时10秒钟
	private final static int SO_TIMEOUT = 30*1000;  //设置等待数据超时时间30秒钟
	private EventBus eventBus;
	private String hostUrlName = "";
	/**0为TCP，1为HTTP*/
	private int ConnectType;
	
	/**
	 * Shared by every instance. request(String) passes it to the HTTP thread, where 0 selects the
	 * form-body post and any other value selects the header post. CheckResponseThread sets it back
	 * to 0 after each TCP exchange.
	 */
	public static int messtype = 0;
	/**
	 * 构造函数
	 * hostUrlName有两种，一种是普通的ip，如'203.0.113.10'，
	 * 另一种是以http开头的地址，如'http://server.example'
	 */
	public TcpRequest(String hostUrlName,int port)
	{
		
		
		this.hostUrlName = hostUrlName;
		this.hostUrlName = this.hostUrlName.toLowerCase();
		ConnectType = 0;
		// The host must be at least four characters long, or substring throws. The test runs on
		// the lowercased copy, so a host starting with "HTTP" also selects HTTP.
		if(this.hostUrlName.substring(0, 4).equals("http"))
		{
			ConnectType = 1;
		}
		if(ConnectType == 0)
		{
			socket = null;
			socket = new Socket();
			// Only the address is built here. No connection is made until CheckResponseThread
			// finds the socket unconnected.
			inetAddress = new InetSocketAddress(hostUrlName, port);
		}
		Utils.LogShow("host", hostUrlName);
		Utils.LogShow("port", port+"");
		// This restores the original case, so lowercasing only affects the "http" prefix test.
		// Each instance keeps its own host, which its URL threads post to.
		this.hostUrlName = hostUrlName;
		eventBus = EventBus.getDefault();
	}
	
	public void tryotherpoint()
	{
		// Switches to Construction.HOST1 on the fixed port 28090 using a new socket. A connect
		// failure is only logged.
		inetAddress = new InetSocketAddress(Construction.HOST1, 28090);
		socket = new Socket();
		try {
			// Once connected here, CheckResponseThread sees isConnected() as true and skips its
			// own connect.
			socket.connect(inetAddress, REQUEST_TIMEOUT);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  请求报文发送接口
	 *  发送指定的报文，根据指定的地址和端口请求
	 * @param message  发送的报文
	 * 
	 */
	public void request(String message)
	{
		Utils.LogShow("request message", "message："+message);
		if(ConnectType == 0)
		{
			// Returns at once, and the reply arrives later through eventBus.
			CheckResponseThread reponseThread = new CheckResponseThread(message);
			reponseThread.start();
		}
		else
		{
			// Passes the current static messtype, which picks the post style inside the thread.
			CheckResponseUrlThread reponseThread = new CheckResponseUrlThread(message,messtype);
			reponseThread.start();
		}
		
		
	}
	
	
	
	public void request(String message,int messtype)
	{
		Utils.LogShow("request message", "message："+message);
		// This parameter shadows the static messtype. A value of 0 uses a raw socket on a TCP
		// instance and a form post on an http host, and any other value forces HTTP.
		if(messtype == 0 && ConnectType == 0)
		{
			CheckResponseThread reponseThread = new CheckResponseThread(message);
			reponseThread.start();
		}
		else
		{
			CheckResponseUrlThread reponseThread = new CheckResponseUrlThread(message,messtype);
			reponseThread.start();
		}
		
		
	}

	
	
	
	/**
	 * Does one HTTP exchange off the calling thread. Each caught exception and a null reply post
	 * code -1, and otherwise it posts code 1 carrying both the JSON and its text.
	 */
	private class CheckResponseUrlThread extends Thread
	{
		private String message = null;
		private int messagetype = 0;
		public CheckResponseUrlThread(String message,int messagetype)
		{
			this.message = message;
			this.messagetype = messagetype;
		}

		@SuppressLint("NewApi") @Override
		public void run() {
			super.run();
			TcpRequestMessage message = new TcpRequestMessage();
			JSONObject json = new JSONObject();
			try 
			{
				if(messagetype == 0)
				{
					// Type 0 sends the parsed fields as a URL-encoded form body, and any other
					// type sends them as request headers.
					json = SendJosnParmPostServer(hostUrlName, this.message.toString());
				}
				else
				{
					Utils.LogShow("xin", "aaaa");
					json = SendJosnPostServer(hostUrlName, this.message.toString());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				message.setCode(-1);
				eventBus.post(message);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				message.setCode(-1);
				eventBus.post(message);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				message.setCode(-1);
				eventBus.post(message);
				return;
			}
			
			if(json==null){
				Utils.LogShow("Json is", "null");
				message.setCode(-1);
				eventBus.post(message);
				return;
			}else{
				try {
					// Stores the JSON text as UTF-8 bytes, and getTcpRequestMessage re-encodes
					// them as UTF-8 when ConnectType is 1.
					message.setTcpRequestMessage(json.toString().getBytes("utf-8"));
					message.setTcpRequestaJosn(json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					message.setCode(-1);
					eventBus.post(message);
					return;
				}
			}

			message.setCode(1);
			eventBus.post(message);
		}
		
	}
		
	
	/**
	 * Because this is a non-static inner class, each result belongs to the TcpRequest that made
	 * it, and getTcpRequestMessage reads that instance's ConnectType. Only the HTTP thread sets
	 * the JSON.
	 */
	public class TcpRequestMessage
	{
		private int code;
		private byte[] tcpRequestMessage;
		private JSONObject josn;
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public byte[] getTcpRequestMessage() {
			// String.trim drops leading and trailing chars up to U+0020, which removes the zero
			// padding that read leaves after a short TCP reply. Decoding uses the platform default
			// charset in both branches.
			if(ConnectType == 0)
			{
				return (new String(tcpRequestMessage).trim()).getBytes();
			}
			else
			{
				try {
					return (new String(tcpRequestMessage).trim()).getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Reached only if UTF-8 is unsupported, and it then returns the untrimmed bytes.
				return tcpRequestMessage;
			}
			
		}
		public void setTcpRequestMessage(byte[] tcpRequestMessage) {
			this.tcpRequestMessage = tcpRequestMessage;
		}
		public JSONObject getTcpRequestJosnMessage() {
			return josn;
		}
		public void setTcpRequestaJosn(JSONObject josn) {
			this.josn = josn;
		}
		

	}
	
	/**
	 * 发送JSON字符串到服务器
	 * @param connectURI
	 * @param jsonStrParam
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	@SuppressLint("NewApi") 
	private JSONObject SendJosnPostServer(String connectURI, String jsonStrParam) throws JSONException, ClientProtocolException, IOException 
	{
		// Lifts StrictMode limits for the current thread, which is the worker thread when
		// CheckResponseUrlThread calls this.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		HttpPost httpPost = new HttpPost(connectURI);

		HashMap<String, String> dict = null;
		try {
			dict = new Jsonparse().parse(jsonStrParam);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// A parse failure leaves dict null, and the caller then posts code -1.
		if (dict == null) return null;
		for (Map.Entry<String, String> entry : dict.entrySet()) {
			// Each field becomes a header with its value URL-encoded as UTF-8, and no body is
			// sent.
			httpPost.setHeader(entry.getKey(),
					URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpClient client = getHttpClient();
		try {
			HttpResponse response = client.execute(httpPost);
			// Any status other than 200 returns null, and a 200 body that is not JSON throws
			// JSONException to the caller.
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity(),
						"utf-8");
				return new JSONObject(strResult);
			}
			return null;
		} finally {
			// Each call builds its own client, so shutting its connection manager here releases
			// its connections whether or not execute threw.
			client.getConnectionManager().shutdown();
		}
	}
		
	
	
	 /**
	  * 此方法为利用httpurlconnection模式 以post模式组建请求的订单
	  * @param connectURI
	  * @param jsonStrParam
	  * @return
	  * @throws JSONException
	  * @throws ClientProtocolException
	  * @throws IOException
	  */

	 private JSONObject SendJosnParmPostServer1(String connectURI, String jsonStrParam) throws JSONException, ClientProtocolException, IOException    
	    {  
		 
		 
		 
	        //建立连接  
			URL url = null;  
	    	HttpURLConnection httpCon = null;
	    	String urlStr =connectURI;  
	    try {  
	    	  
	  		  url = new URL(urlStr); 
	             
	  		//打开连接  
	  		httpCon = (HttpURLConnection)url.openConnection();  
	  	    
	        httpCon.setConnectTimeout(5000);  
	  		
    		//设置流的传输模式
	        
	        httpCon.setChunkedStreamingMode(1024 * 10);
	        
	        httpCon.setReadTimeout(30*1000);
	         
	        httpCon.setDoOutput(true);  
	        httpCon.setDoInput(true); 
	        
	        
	  		// 不使用缓存
	        
	        httpCon.setUseCaches(false);  
	        httpCon.setRequestMethod("POST");
	        
	        //设置keep-alive
	        httpCon.setRequestProperty("Connection", "Keep-Alive");
	        httpCon.setRequestProperty("Content-Type", "multipart/form-data;chartset=UTF-8");
	        // setRequestProperty replaces the earlier Content-Type value, so only the
	        // form-urlencoded type is sent.
	        httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;chartset=UTF-8");
	        
	        DataOutputStream dos = new DataOutputStream(httpCon.getOutputStream());  
	         String dict0 = "";
	        HashMap<String, String> dict = null;
			try {
				dict = new Jsonparse().parse(jsonStrParam);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		    int s1=0;
			// Builds key=value pairs joined by "&", with no "&" before the first pair. If parsing
			// failed, dict is null, and the NullPointerException is caught below, which returns
			// null.
			for (Map.Entry<String, String> entry : dict.entrySet()) 
			{
				String str =new String((entry.getValue()).getBytes(),"UTF-8");
				if(s1==0)
					dict0 += entry.getKey() + "="+ URLEncoder.encode(str, "UTF-8");
				else
					dict0 += "&"+entry.getKey() + "="+ URLEncoder.encode(str, "UTF-8");
				
				s1++;
			}
			Utils.LogShow("content", dict0);
	        dos.write(dict0.toString().getBytes());  
	        dos.flush();  
	        dos.close();  
	        
	        StringBuffer buff = new StringBuffer();
	        String str = "";
	        //连接服务器并读取返回值 
	        BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream())); 

	        while((str = in.readLine())!= null){
	        	buff.append(str).append("\n");
	         }
	        
	            
	        String result =  buff.toString();  
	       
	        
	       
	        in.close();  
	        
	        // getInputStream above throws for status 400 and above, so those replies reach the
	        // catch and also return null.
	        int code = httpCon.getResponseCode(); 
	        if(code==200)
	        { 
	        	
	        	return new JSONObject(result);
	        	 
	        }
	        else
	        {
	        	
	        	return null;
	        }
	           
	    } catch (Exception e) {  
	    	Utils.LogShow("发送POST请求出错。",connectURI);
	    	Utils.LogShow("发送POST请求异常信息--",e.getMessage());
	      
	    	e.printStackTrace();  
	    }  
	    finally{
	    	 if(httpCon!=null){
	        	 httpCon.disconnect();// 关闭连接
	        	}
	    }
	    return null;
	    }  
	
	/**
	 * Posts the fields parsed from jsonStrParam as a form-urlencoded body and parses the reply
	 * text as JSON. Every failure caught below, an empty reply and a reply that is not JSON all
	 * return null instead of throwing, so the caller reports them as code -1.
	 */
	private JSONObject SendJosnParmPostServer(String connectURI, String jsonStrParam) throws JSONException, ClientProtocolException, IOException {
		HttpURLConnection con = null;

		try {
			URL url = new URL(connectURI);

			con = (HttpURLConnection) url.openConnection();

			con.setConnectTimeout(REQUEST_TIMEOUT);

			con.setChunkedStreamingMode(1024 * 10);
			con.setReadTimeout(SO_TIMEOUT);
			con.setDoOutput(true);
			con.setDoInput(true);

			con.setRequestMethod("POST");
			con.setUseCaches(false);

			// This second call replaces the earlier chunk length, so the body streams in
			// 102400-byte chunks.
			con.setChunkedStreamingMode(1024 * 100);

			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			con.connect();
			DataOutputStream wr = new DataOutputStream(
					con.getOutputStream());

			HashMap<String, String> dict = null;
			try {
				dict = new Jsonparse().parse(jsonStrParam);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			String dict0 = "";
			int s1 = 0;
			// For example, fields a="1 2" and b="x" give "a=1+2&b=x", though the order follows
			// HashMap iteration, not the input. A null dict throws a NullPointerException, which
			// is caught below.
			for (Map.Entry<String, String> entry : dict.entrySet()) {
				String str = new String((entry.getValue()).getBytes(),
						"UTF-8");
				if (s1 == 0)
					dict0 += entry.getKey() + "="
							+ URLEncoder.encode(str, "UTF-8");
				else
					dict0 += "&" + entry.getKey() + "="
							+ URLEncoder.encode(str, "UTF-8");

				s1++;
			}
			Utils.LogShow("content", "" + dict0);
			// writeBytes keeps only the low byte of each char, and the body is ASCII after URL
			// encoding, so nothing is lost.
			wr.writeBytes(dict0);

			wr.flush();

			wr.close();

			String line;
			String resultString = "";

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(con.getInputStream()));

			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, and an empty body makes the method return
				// null.
				resultString += line;
			}
			reader.close();

			con.disconnect();
			if (resultString.length() > 0) {
				return new JSONObject(resultString);
			}

		} catch (EOFException eof) {

			// Do nothing, this is an unexpected connection termination
		} catch (Exception e) {

			e.printStackTrace();
			Utils.LogShow("请求异常", "NULL");
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;

	}
	
	/**
	 * Builds a new client for each call, with the same 10 s connect and 30 s read limits as the
	 * HttpURLConnection path.
	 */
	private HttpClient getHttpClient(){
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
		return new DefaultHttpClient(httpParams); 
	}
		

	/**
	 * Does one TCP exchange. It connects if needed, writes the message in the platform default
	 * charset, reads one reply block, then closes the streams and the socket and posts code 1 or
	 * -1.
	 */
	private class CheckResponseThread extends Thread{
		
		private String message;
		
		public CheckResponseThread(String message)
		{
			this.message = message;
		}
		
		@Override
		public void run() {
			InputStream  is = null;
			OutputStream os = null;
			super.run();
			TcpRequestMessage message = new TcpRequestMessage();
			try {
				if(!socket.isConnected())
					socket.connect(inetAddress, REQUEST_TIMEOUT);
				is = socket.getInputStream();
				os = socket.getOutputStream();
				os.write(this.message.getBytes());
				os.flush();
				message.setTcpRequestMessage(read(is));
				message.setCode(1);
			} catch (IOException e) {
				e.printStackTrace();
				message.setCode(-1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				message.setCode(-1);
			}
			finally	{
			   if(is!=null)
				   try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			   if(os!=null)
				   try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			   if(socket!=null)
				   try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Posting from finally sends a message both on success and after an IOException or
				// InterruptedException has set code -1.
				eventBus.post(message);
			}
			// Resets the shared messtype so the next one-argument request uses type 0.
			messtype = 0;
		}
		
		/**
		 * 读函数
		 * @param inputStream
		 * @return
		 * @throws IOException
		 * @throws InterruptedException
		 */
		private byte[] read(InputStream inputStream) throws IOException,
				InterruptedException {
			// The loop body runs only once, since it either reads and clears flag or throws.
			boolean flag = true;
			byte [] temp = new byte[1];
			byte [] start = new byte[3071];
			byte [] rec = new byte[3072];
			while(flag)
			{
				// Each call waits 500 ms before reading. read(temp) then blocks until it gets the
				// first byte, end of stream (thrown as EOFException) or an error.
				Thread.sleep(500);
				if(inputStream.read(temp)!=-1)
				{
					// A single read fills start with however many bytes it delivers, up to 3071,
					// and the rest stays zero. The result is always 3072 bytes: a 200-byte reply
					// gives 200 data bytes and 2872 zeros, which getTcpRequestMessage trims.
					inputStream.read(start);
					System.arraycopy(temp, 0, rec, 0, temp.length);
					System.arraycopy(start, 0, rec, temp.length, start.length);
					flag = false;
				}
				else
				{
					throw new EOFException();
				}
					
			}
			return rec;
		}
	}

}
