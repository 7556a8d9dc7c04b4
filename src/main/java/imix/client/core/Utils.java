/*
 * Static helpers that turn exception and caller stack traces into text, convert between big-endian
 * byte arrays and ints, join file paths, and probe network reachability. For the probe,
 * isConnected tries several ports on the default gateway in turn. testGateway gets that gateway
 * from getGateway, which parses the output of the netstat -rn command, and passes it to
 * testRemote. testRemote counts a refused connection as a sign that the host is up. The methods
 * share no state.
 */
package imix.client.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * 
 * 工具类：堆栈信息、字节转换、路径拼接以及网络连通性测试.
 */
public class Utils
{
  /**
   * 得到异常的堆栈信息
   */
  public static String getStackTraceStr(Exception e)
  {
    // Prints the full trace, including any cause chain, into an in-memory writer so it can be
    // returned as one string.
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    e.printStackTrace(printWriter);
    return stringWriter.toString();
  }
  
  /**
  * 获取方法调用堆栈
  */
  public static String getCallTrace()
  {
    RuntimeException t = new RuntimeException();
    try
    {
      // The throw and catch only capture a stack trace; element 0 is this method, so the listing
      // starts at element 1, its caller.
      throw t;
    }
    catch (Exception e)
    {
      StackTraceElement[] info = e.getStackTrace();
      String retString = "CallBackTrace:\r\n\t" + info[1].toString();
      for (int index = 2; index < info.length; index++)
      {
        retString += "\t\r\n" + info[index].toString();
      }
      return retString;
    }
  }

  public static int byteToInt(byte[] buf, int offset) throws Exception
  {
    try {
      // Reads four bytes from offset as a big-endian int; each mask drops the sign extension of a
      // negative byte, so bytes 00 00 01 FF give 511.
      int ret = ((buf[offset] << 24) & 0xFF000000);
      ret |= ((buf[offset+1] << 16) & 0x00FF0000);
      ret |= ((buf[offset+2] << 8) & 0x0000FF00);
      ret |= (buf[offset+3] & 0x000000FF);

      return ret;
    } catch (Exception e) {
      throw e;
    }
  }

  public static int fByteToInt(byte[] buf) throws Exception
  {
    try {
      // Same big-endian scheme for three bytes from index 0, giving values 0 to 16777215.
      int ret = ((buf[0] << 16) & 0x00FF0000);
      ret |= ((buf[1] << 8) & 0x0000FF00);
      ret |= (buf[2] & 0x000000FF);

      return ret;
    } catch (Exception e) {
      throw e;
    }
  }

  public static int byteToInt(byte[] bytes) {
    int r = 0;
    // Builds an unsigned three-byte big-endian value by multiply-and-add; adding 256 maps a
    // negative byte to 128..255. Example: {1, 2, 3} gives (1*256+2)*256+3 = 66051, the same as
    // fByteToInt.
    for (int i = 0; i < 2; i++) {
      if( bytes[i] >= 0){
        r += bytes[i];
      } else {
        r += 256 + bytes[i];
      }
      r *= 256;
    }
   
    if (bytes[2] >= 0) {
      r += bytes[2];
    } else {
      r += 256 + bytes[2];
    }
   
    return r;
  }
  public static final byte[] intToByteArray(final int integer) {
    byte[] byteArray = new byte[4];

    // Inverse of byteToInt(buf, offset), most significant byte first, so 511 becomes 00 00 01 FF.
    byteArray[0] = (byte) (integer >>> 24);
    byteArray[1] = (byte) ((integer >> 16)&0xFF);
    byteArray[2] = (byte) ((integer >> 8)&0xFF);
    byteArray[3] = (byte) (integer&0xFF);
 
    return (byteArray);
  }
  
  public static String fileAppendPath(String pathPrefix, String pathSuffix) {
        // Adds a separator only when the prefix lacks a trailing one, so "logs" and "logs/" both
        // join with "q" to "logs/q" where the separator is '/'.
        return pathPrefix + (pathPrefix.endsWith(File.separator) ? "" : File.separator) + pathSuffix;
  }

  public static void main(String[] args)
  {
    System.out.println(Utils.getCallTrace());
    System.out.println("gw:" + Utils.getGateway());
    System.out.println("isConnect:" + Utils.isConnected());
    System.out.println("isConnect 10.248.65.123 " + Utils.testRemote("10.248.65.123",23));
    System.out.println("isConnect 10.248.66.48 " + Utils.testRemote("10.248.66.48", 80));
    System.out.println("isConnect 10.248.66.48 " + Utils.testRemote("10.248.66.48", 65535));
    System.out.println("isConnect 10.248.66.52 " + Utils.testRemote("10.248.66.52"));
  }
  
  public static boolean isConnected()
  {
    // Tries the ports in order and stops at the first probe that reports reachable.
    boolean retCode = Utils.testGateway(23);
    if(!retCode) retCode = Utils.testGateway(80);
    if(!retCode) retCode = Utils.testGateway(22);
    if(!retCode) retCode = Utils.testGateway(65535);
    return  retCode;
  }
  
  public static boolean testGateway()
  {
    return testGateway(65535);
  }
  public static boolean testGateway(int port)
  {
    String gw = getGateway();
    return testRemote(gw,port);
  }
  
  public static boolean testRemote(String host)
  {
    return testRemote(host, 65535);
  }
  
  public static boolean testRemote(String host, int port)
  {
    Socket socket = null;
    boolean reachable = false;

    // Create a socket with a timeout
    if(host == null) return false;
    try
    {
      socket = new Socket();
      SocketAddress remoteAddr = new InetSocketAddress(host,port);
      // Waits at most 5000 ms, and a completed connection counts as reachable.
      socket.connect(remoteAddr, 5000);
      reachable = true;
    }
    catch (UnknownHostException e)
    {
      reachable = false;
    }
    catch (IOException e)
    {
      if (e instanceof ConnectException)
      {

        // A refused connection still shows that the host answered, so only timeout and
        // unreachable-network messages count as failures.
        if( e.getMessage().indexOf("timed out") != -1)
        {
          reachable = false;
          // Timeout
        }
        else if( e.getMessage().indexOf("Network is unreachable")!= -1 )
        {
          // Gateway dead
          reachable = false;
        }
        else
        {
          // Host exists but has no service on the port
          reachable = true;
        }
      }
      else if (e instanceof NoRouteToHostException)
      {
        reachable = false;
      }
      else if (e instanceof SocketTimeoutException)
      {
          reachable = false;
      }
      else
      {
        reachable = false;
      }
    }
    finally
    {
      try
      {
        if( socket != null)
          socket.close();
      }
      catch (IOException e)
      {}
    }
    return reachable;
  }
  
  /**
   * 通过 netstat -rn 的路由表获取默认网关, 失败时返回 null.
   */
  public static String getGateway()
  {
    BufferedReader output = null;
    try
    {
      Process result = Runtime.getRuntime().exec("netstat -rn");
      output = new BufferedReader(new InputStreamReader(result
          .getInputStream()));
      String line = output.readLine();
      while (line != null)
      {
        String[] lists = line.split(" ");
        int i = 0;
        int zeroCnt = 0;
        while(i<lists.length)
        {
          if(lists[i++].equals("0.0.0.0")) zeroCnt++;
        }
        if(zeroCnt == 2) break;
        line = output.readLine();
      }
      StringTokenizer st = new StringTokenizer(line);
      String token =null;
      while ( (token=st.nextToken()).equals("0.0.0.0"));
      return token;
      
 
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (IOException e)
        {}
      }
    }
  }
}
