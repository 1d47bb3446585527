/*
 * Acts as a single front end for audio, Bluetooth and USB readers. init picks one concrete
 * ICommunication based on the first init argument and stores it in target. Every other call
 * forwards to that target, or returns a default failure value when no target was created.
 */
package com.cylalix.device.inter;

import android.content.Context;

import com.cylalix.audio.manage.AudioManager;
import com.cylalix.audio.manage.AudioManager_ICBC;
import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.comm.inter.ICommunication;
import com.cylalix.usb.manage.USBManage;

/**
 * 安卓版设备对象
 * <p>
 * 1.根据不同类型的设备创建不同类型的对象
 * 2.通过该对象对所有设备进行操作
 * 
 */
public class AndroidDeviceApi<T, V, D> implements ICommunication<Boolean, Context, Object>
{
	/**
	 * AdiPlugin reads this field by reflection under the name "target", so renaming it breaks that
	 * lookup.
	 */
	private ICommunication<Boolean, Context, Object> target = null;
	private Context context = null;

	/**
	 * transCommand returns this when init has not produced a target.
	 */
	private static int NOT_INIT_ERROR = -15;

	@SuppressWarnings("unchecked")
	@Override
	public Boolean init(Context t, Object... v)
	{
		// Any previous target is disconnected and dropped before a new one is chosen. A failed
		// re-init therefore leaves no target at all.
		if(target != null){
			target.disConnect();
			target = null;
		}
		context = t;
		if (v == null || v.length == 0)
			return false;
		// For audio devices, a second argument "ICBC_DRIVER" selects the ICBC variant, and
		// anything else falls back to AudioManager. Audio targets get init(t, "") rather than the
		// caller's arguments.
		if ("AudioDevice".equals(v[0]))
		{
			if(v.length>=2 && v[1] !=null)
			{
				if(v[1].equals("ICBC_DRIVER"))
				{
					target = new AudioManager_ICBC();
				}
			}
			if(target == null)
			{
				target = new AudioManager<Boolean, Context, Object>();
			}
			return (Boolean) target.init(t, "");
		}
		else if ("BlueToothDevice".equals(v[0]))
		{
			// The Bluetooth and USB managers receive the whole argument array, including the
			// "BlueToothDevice" or "USBDevice" tag in slot 0.
			target = new BlueToothManage<Boolean, Context, Object>();
			return (Boolean) target.init(t, v);
		}
		else if("USBDevice".equals(v[0]))
		{
			target = new USBManage<Boolean, Context, Object>();
			return (Boolean) target.init(t, v);
		}
		return false;
	}
	/**
	 * 连接设备
	 * @return
	 */
	@Override
	public boolean connect(Object t)
	{
		if (target != null){
			return target.connect(t);
		}
		return false;
	}
	/**
	 * 断开设备
	 * @return
	 */
	@Override
	public boolean disConnect(){
		if (target != null){
			return target.disConnect();
		}
		return false;
	}
	/**
	 * 数据传输
	 * @param command 发送数据
	 * @param commandLength 发送数据长度
	 * @param out 接收数据
	 * @param timeout 超时时间
	 * @return
	 */
	@Override
	public int transCommand(byte[] command, int commandLength, byte[] out, long timeout)
	{
		if (target != null)
		{
			return target.transCommand(command, commandLength, out, timeout);
		}
		else
			return NOT_INIT_ERROR;
	}
	/**
	 * 取消当前执行动作
	 * @return
	 */
	@Override
	public boolean cancel()
	{
		if (target != null)
		{
			return target.cancel();
		}
		return false;
	}
	/**
	 * 特殊指令函数调用
	 * @param args
	 */
	@Override
	public Object callMethod(Object[] args)
	{
		if (target != null)
		{
			return target.callMethod(args);
		}
		// With no target, the result is Boolean false boxed as an Object.
		return false;
	}
	/**
	 * 获得设备提供的接口，用于对设备的特殊指令操作 
	 * @return
	 */
	public Object getDelegate(){
		return target;

	}

	public static void main(String[] args)
	{
	}
}
