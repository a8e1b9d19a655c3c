/*
 * Bridges a Bluetooth LE manager to the app's listeners for two kinds of device: devices whose
 * type is -2, and all others, which use a separate power protocol. Incoming bytes from
 * onReceivedData go to one of two processData overloads. These parse the frames, update shared
 * static state such as soundboxInfo, mPowerState and the timing fields, and start short-lived
 * threads that notify registered observers or OnSoundboxReceivedData listeners. Outgoing power
 * commands pass through completePackageWithData, which frames them, writes them and waits until a
 * reply sets bSignal. Soundbox commands pass through sendData, which writes without waiting.
 * Initialize must run before any method that dereferences mCentra.
 */
package net.evdenex.app.telphone.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A process-wide singleton reached through getInstance. Most of its state is static, and every
 * notification runs on a newly started thread rather than on the caller's thread.
 */
public class EvdenexSmartPower implements TelephoneConnector {
	private static final String tag = EvdenexSmartPower.class.getSimpleName();
	
	/**
	 * Event codes for the two dispatch threads. TEL_EVENT_STATE and DEV_EVENT_DISCOVERED are both
	 * 0, but each is only compared inside its own thread class, so they never meet.
	 */
	private static final int TEL_EVENT_STATE = 0;
	private static final int DEV_EVENT_DISCOVERED = 0;
	private static final int DEV_EVENT_CONNECTED = 1;
	private static final int DEV_EVENT_DISCONNECTED = 2;
	private static final int DEV_EVENT_CONNECTING = 3;
	
	/**
	 * Guarded by synchronizing on the list itself. Every notification thread holds that lock while
	 * it calls every observer, so a slow observer delays addObserver, removeObserver and all other
	 * notifications.
	 */
	private static final Vector<EvdenexPower> mObServerList = new Vector<EvdenexPower>();
	/**
	 * Addresses of connected devices. Copy-on-write lets isConnected iterate while connection
	 * callbacks add and remove entries on other threads.
	 */
	private static final CopyOnWriteArrayList<String> mConnedList = new CopyOnWriteArrayList<String>();
	private static final EvdenexSmartPower mEvdenexPower = new EvdenexSmartPower();
	/**
	 * Target of every write. It is set to null on disconnect, and while it is null both send paths
	 * return false without writing.
	 */
	private TelphoneDevice mDevItem = null;	
	/**
	 * Latest decoded power state. decodePlugState overwrites it in place, and readState hands out
	 * a copy.
	 */
	private static PowerState mPowerState = new PowerState();	
	private static boolean mVerboseLog = true;	
	private static boolean mConnecting = false;
	/**
	 * True while no power command awaits a reply. completePackageWithData clears it. A matching
	 * reply in processData, a failed write or a wait timeout sets it again.
	 */
	private static volatile boolean bSignal = true; 
	public String mDevVersion = "";
	/**
	 * Its low four bytes go little-endian into bytes 3 to 6 of every power frame.
	 */
	private static long DEVID;
	/**
	 * Holds the name being written by setBluetoothName. The first 8 bytes are sent at once, and
	 * later 8-byte chunks are sent as the device asks for them. mNameLen holds its length.
	 */
	private byte[] nameByte = new byte[32];
	/**
	 * Receives a name read back from the device, in two 12-byte halves at offsets 0 and 12.
	 */
	private byte[] szName = new byte[32];
	private static byte[] szMcuId = new byte[12];
	private int mNameLen = 0;
	/**
	 * While true, incoming data and device events are dropped and completePackageWithData refuses
	 * to send.
	 */
	private static boolean mFwUpdating = false; 
	/*must be positive*/
 	private static int mIndex = 1;
	private static short mMajorVer = 0;
	private static short mMinorVer = 0;	
	/**
	 * Name decoded from the last complete name reply. readBluetoothName resets it to empty first.
	 */
	public static String mAntiName = "";
	
	/**
	 * Taken from byte 3 of a 0x12 reply. It is set to -1 when a type -2 device connects with a
	 * different address than the last one that disconnected.
	 */
	public int batteryLevel = 0;
	/**
	 * Filled one entry per 0x04 reply. The same list object is published through soundboxInfo.
	 */
	private List<SongBean> musicList;
	/**
	 * disDevAdd and disconnectedTime record the last disconnect, so onConnected can decide which
	 * cached lists survive a reconnect.
	 */
	private String disDevAdd;
	private long disconnectedTime;
	/**
	 * Set by any 0x29 reply and cleared by a 0x2B reply whose first data byte is 1. A 0x2A reply
	 * raises a phone-call event only while it is set.
	 */
	private boolean isCanOpenIgnore;
	/**
	 * Filled one entry per 0x55 reply, splitting each decoded string into a name and a singer.
	 */
	public List<SongBean> recordList;

	/**
	 * Listeners are called on a new thread for every parsed soundbox packet, including packets
	 * with command indexes that processData does not handle itself.
	 */
	public void addOnSoundboxReceivedData(OnSoundboxReceivedData r) {
		mSbReceivedList.add(r);
	}

	public void removeOnSoundboxReceivedData(OnSoundboxReceivedData r) {
		mSbReceivedList.remove(r);
	}

	public SoundboxInfo getSoundboxInfo() {
		return soundboxInfo;
	}

	private BluetoothManager mCentra;
	
	public static EvdenexSmartPower getInstance(){
		return mEvdenexPower;
	}
	
	/**
	 * Creates the manager only on the first call, so later calls with another context have no
	 * effect. Every method that dereferences mCentra without a null check depends on this having
	 * run.
	 */
	public void Initialize(Context mCtx) {
		if( null == mCentra) {
			mCentra = new BluetoothManager(mCtx, this);
		}
	}
	
	public boolean isBluetoothEnable() {
		return mCentra.isBluetoothEnable();
	}
	
	public boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable ) {
		boolean result = mCentra.setCharacteristic(characteristic, enable);
		if ( result )
			Log.i(tag, "enableNotification is ok");
		return result;
	}
	
	public List<BluetoothGattService> gattServices() {
		return mCentra.getService();
	}
	
	/**
	 * Adding an observer that is already registered does nothing, so an observer is never notified
	 * twice for one event.
	 */
	public void addObserver(EvdenexPower mPower) {
		synchronized (mObServerList) {
			Log.i(tag, "Observer added:" + mPower.getClass().getName());
			
			if( !mObServerList.contains( mPower )) {
				mObServerList.add(mPower);
			}
		}
	}
	
	public void removeObserver(EvdenexPower mPower) {		
		synchronized (mObServerList) {
			Log.i(tag, "Observer removed:" + mPower.getClass().getName());
			mObServerList.remove(mPower );
		}
	}
	
	public void setDeviceId(long mDevId) {
		DEVID = mDevId;
	}
	
	public TelphoneDevice getCurrentDevice() {
		return mDevItem;
	}
	
	public void setCurrentDevice(TelphoneDevice l) {
		mDevItem = l;
	}
	
	/**
	 * Scans the whole list with equals. An address that was never connected, or a null address,
	 * yields false.
	 */
	public boolean isConnected(String mAddr) {
		boolean mResult = false;
		
		for( int i=0; i < mConnedList.size(); ++i ) {
			if( mConnedList.get(i).equals(mAddr)) {
				mResult = true;
			}
		}
		
		return mResult;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/**
	 * Unlike the other manager calls, this returns false instead of failing when Initialize has
	 * not run.
	 */
	public boolean readRssi(TelphoneDevice l) {
		if (mCentra == null) {
			return false;
		}
		return mCentra.readRssi(l); 
	}
	
	@Override
	public boolean startDiscover() {
		return mCentra.startDiscover();
	}

	@Override
	public void stopDiscover() {
		mCentra.stopDiscover();
	}

	@Override
	public void closeBluetooth() {
		mCentra.closeBluetooth();
	}

	@Override
	public void openBluetooth() {
		mCentra.openBluetooth();
	}

	@Override
	public boolean connect(TelphoneDevice mItem) {
		return mCentra.connect(mItem);
	}

	/**
	 * The one-argument form always passes true as the second argument, closing the GATT link as
	 * well.
	 */
	@Override
	public void disconnect(TelphoneDevice mItem) {		
		mCentra.disconnect(mItem, true);
	}
	
	public void disconnect(TelphoneDevice mItem, boolean gattClose) {		
		mCentra.disconnect(mItem, gattClose);
	}	

	/**
	 * Connection callbacks are forwarded to observers on a new thread, so the manager's callback
	 * thread never waits on observer code.
	 */
	@Override
	public void onDiscovered(TelphoneDevice mItem) {
		new ThreadDeviceEvent(EvdenexSmartPower.DEV_EVENT_DISCOVERED, mItem).start();
	}

	/**
	 * Besides notifying observers, this resets cached soundbox data for type -2 devices. Volume,
	 * play state and song id always become -1, which makes the getters query the device again. The
	 * music list, play mode, song name and battery level reset only for a different address. The
	 * record list also clears when more than 30000 ms passed since the disconnect. For example,
	 * reconnecting the same device after 10 s keeps both lists, while after 40 s it keeps
	 * musicList but clears recordList.
	 */
	@Override
	public void onConnected(TelphoneDevice mItem) {
		setCurrentDevice(mItem);
		if (mItem.getType() == -2) {
			if (!mItem.getAddr().equals(disDevAdd)){
				if (musicList != null){
					musicList.clear();
				}
				soundboxInfo.setMusicList(null);
				soundboxInfo.setPlayMode((byte) -1);
				soundboxInfo.setCurrentSongName(null);
				batteryLevel = -1;
			}
			soundboxInfo.setVolume(-1);
			soundboxInfo.setIsPlay((byte) -1);
			soundboxInfo.setCurrentSongId(-1);
			if (!mItem.getAddr().equals(disDevAdd) || System.currentTimeMillis() - disconnectedTime > 30000){
				if (recordList != null){
					recordList.clear();
				}
			}
			// Runs four queries 800 ms later on the main looper. btn_BLE_GET_VOL sends only
			// because the volume was just set to -1. btn_BLE_GET_BUZZ_DELAY_TIME sends only while
			// mDelayTime is 0, which onDisconnected ensures.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					btn_BLE_GET_STDB_MODE();
					setBleSystemTime();
					btn_BLE_GET_VOL(1);
					btn_BLE_GET_BUZZ_DELAY_TIME();
				}
			}, 800);
		}
		if( !EvdenexSmartPower.mConnedList.contains( mItem.getAddr() ) ) {
			EvdenexSmartPower.mConnedList.add(mItem.getAddr());
		}
		
		mConnecting = false;
		new ThreadDeviceEvent(EvdenexSmartPower.DEV_EVENT_CONNECTED, mItem).start();
	}

	@Override
	public void onConnecting(TelphoneDevice mItem) {
		new ThreadDeviceEvent(EvdenexSmartPower.DEV_EVENT_CONNECTING, mItem).start();		
		mConnecting = true;
	}
	/**
	 * Records the address and time for the next onConnected. It clears mDevItem so later sends
	 * fail fast, and it zeroes mDelayTime so the buzz delay is queried again after reconnecting.
	 */
	@Override
	public void onDisconnected(TelphoneDevice mItem) {
		disDevAdd = mItem.getAddr();
		disconnectedTime = System.currentTimeMillis();
		Log.i( tag, "连接断开:" + mItem.toString() );
		
		EvdenexSmartPower.mConnedList.remove(mItem.getAddr());
		
		mDevItem = null;		
		mConnecting = false;
		mDelayTime = 0;
		
		Log.w( tag, "连接断开: " + mItem.toString() + ", " + EvdenexSmartPower.mConnedList.size() );
		new ThreadDeviceEvent(EvdenexSmartPower.DEV_EVENT_DISCONNECTED, mItem).start();
	}

	/**
	 * Type -2 devices use the packet parser with the device first. Every other type uses the
	 * power-frame parser with the data first.
	 */
	@Override
	public void onReceivedData(TelphoneDevice mItem, byte[] buffer) {
		if ( mVerboseLog ) {
			Log.i( tag, "收到收据:" + echoBytes(buffer, true) );
		}
		
		if( !mFwUpdating ) {
			if (mItem.getType() == -2){
				processData(mItem,buffer);
			}else{
				processData(buffer,mItem);
			}
		}
	}
	
	@Override
	public void onReceivedWrite(TelphoneDevice item, byte[] value) {
	}
	
	@Override
	public void onRssiChange(String addr, int rssi) {
		new ThreadRssiChange(addr, rssi).start();
	}
	
	/**
	 * Checks a frame in which bytes 1 and 2 hold the length minus 4. The two bytes before the last
	 * hold the sum of bytes 1 through length-4. Both are compared as hex text built by
	 * CommandUtil.intToByte2 and ByteUtil.byte2hex, so their byte order decides the match.
	 */
	private boolean checkLengthAndValue(byte[] buff) {
		String strLen = String.format("%02X", buff[1]) + String.format("%02X", buff[2]);
		String strSum = String.format("%02X", buff[buff.length - 3]) + String.format("%02X", buff[buff.length - 2]);
		
		if ( !strLen.equals(ByteUtil.byte2hex(CommandUtil.intToByte2(buff.length - 4))) ) {
			Log.i(tag,"包长度不正确！");
			return false;
		}
		
		int mCheck = 0;
		for( int i=1; i < buff.length - 3; ++i ) {
			mCheck += buff[i] & 0xFF;
		}
		
		if ( !strSum.equals(ByteUtil.byte2hex(CommandUtil.intToByte2(mCheck))) ){
			Log.i(tag,"包校验不正确！");
			return false;
		}
		
		return true;
	}

	private String unicodeToString(String str) {

		str = cAlign(str);
		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = str.length() / 4; i < len; i++) {
			sb.append("\\u" + str.substring(4 * i, 4 * i + 4));
		}
		str = sb.toString();
		String pattern = "(\\\\u(\\p{XDigit}{4}))";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(str);
		char ch;
		while (m.find()) {
			ch = (char) Integer.parseInt(m.group(2), 16);
			str = str.replace(m.group(1), ch + "");
		}

		if (str.length() < 4) {
			return "";
		}
		return str.substring(0, str.length() - 4);
	}

	/**
	 * Swaps the two 2-character halves of each 4-character group, so "12345678" becomes
	 * "34127856". A trailing partial group is dropped.
	 */
	private String cAlign(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = s.length() / 4; i < len; i++) {
			String temp = s.substring(i * 4, i * 4 + 4);
			String pre = temp.substring(0, 2);
			sb.append(temp.substring(2, 4));
			sb.append(pre);
		}
		return sb.toString();
	}

	/**
	 * Renders each byte as two uppercase hex digits, with single spaces between them when format
	 * is true. For example, {0x0A, (byte) 0xFF} becomes "0A FF", or "0AFF" without formatting.
	 */
	public static String echoBytes(byte buff[], boolean format) {
		StringBuilder sb = new StringBuilder();
		
		int len = buff.length;
		for (int i = 0; i < len; i++) {
			if ( format && i != 0 ){
				sb.append( " " );
			}
			sb.append(String.format("%02X", (buff[i] & 0xFF)));			
		}
		
		return sb.toString();  
	}

	/**
	 * Delivers a decoded power state to all observers on its own thread. The caller passes the
	 * shared mPowerState object, so a later decode can change what an observer is still reading.
	 */
	private class ThreadStateChange extends Thread {
		private int mEvent = 0;
		private PowerState mState;
		
		ThreadStateChange( int mEvent, PowerState mState ) {
			this.mEvent = mEvent;
			this.mState = mState;
		}
		
		@Override
		public void run(){
			synchronized(mObServerList) {
				for( EvdenexPower mObj : mObServerList ) { 
					if( mEvent == TEL_EVENT_STATE ) {
						mObj.onStateChange(mState);
					}
				}
			}
		}
	}
	
	/**
	 * Checks mFwUpdating when the thread runs rather than when it was created, so events queued
	 * before an update starts are still dropped.
	 */
	private class ThreadDeviceEvent extends Thread {
		private int mEvent;
		private TelphoneDevice mItem;
		ThreadDeviceEvent(int mEvent, TelphoneDevice mItem) {
			super();
			this.mEvent = mEvent;
			this.mItem = mItem;
		}
		
		@Override
		public void run(){
			if ( mFwUpdating ) {
				return;
			}
			
			synchronized(mObServerList) {
				for( EvdenexPower mObj : mObServerList ) {
					switch(mEvent) {
						case DEV_EVENT_DISCOVERED:
							mObj.onDiscover(mItem);
							break;
						case DEV_EVENT_CONNECTED:
							mObj.onConnected(mItem);
							break;
						case DEV_EVENT_DISCONNECTED:
							mObj.onDisConnected(mItem);
							break;
						case DEV_EVENT_CONNECTING: 
							mObj.onConnecting(mItem);
							break;						
						default:
							break;
					}
					
				}
			}
		}
	}
	
	/**
	 * Splits the buffer into packets, each ending at a 0xFD byte; bytes after the last 0xFD are
	 * discarded. Each packet is checked for length, unescaped and parsed into a command index,
	 * type, response code and data. Cached soundbox state is updated for known indexes, and every
	 * parsed packet is then passed to the OnSoundboxReceivedData listeners.
	 */
	private void processData(TelphoneDevice mItem,byte[] data){
		byte[] packetsData = data;

		final ArrayList<byte[]> packets = new ArrayList<>();

		int i = 0, s = 0;
		for (i = 0; i < packetsData.length; i++) {
			if (packetsData[i] == (byte) 0xFD) {
				packets.add(Arrays.copyOfRange(packetsData, s, i + 1));
				s = i + 1;
			}
		}
		for (byte[] packet : packets) {
			if (packet.length < 3) {
				continue;
			}
			// Byte 2 must count every byte after the first three. For example, a 12-byte packet
			// needs byte 2 equal to 9. This check runs before unescaping, so it measures the
			// escaped length.
			if ((int) (packet[2] & 0xFF) != packet.length - 3) {
				Log.w(tag, "whole data package length verification failed! " + (int) (packet[2] & 0xFF) + " != " + (packet.length - 3));
				continue;
			}
			int convertCount = 0;
			// Counts escape pairs from index 4. An 0xFC followed by 0x24, 0x25 or 0x26 stands for
			// one byte. The bound keeps the pair's second byte ahead of the trailing 0xFD.
			for (i = 4; i < packet.length - 1; i++) {
				if (i < packet.length - 2 && packet[i] == (byte) 0xFC && (packet[i + 1] == 0x24 || packet[i + 1] == 0x25 || packet[i + 1] == 0x26)) {
					++convertCount;
				}
			}

			if (convertCount > 0) {
				// The first four header bytes and the final 0xFD are copied unchanged, and only
				// the body between them is unescaped. Each pair maps 0x24 to 0xFE, 0x25 to 0xFD
				// and 0x26 to 0xFC, and j skips the pair's second byte.
				byte[] new_packet = new byte[packet.length - convertCount];
				Arrays.fill(new_packet, (byte) 0);
				System.arraycopy(packet, 0, new_packet, 0, 4);
				new_packet[new_packet.length - 1] = packet[packet.length - 1];
				int pos = 4;
				for (int j = 4; j < packet.length - 1 && pos < new_packet.length - 1; j++) {
					if (packet[j] == (byte) 0xFC && (packet[j + 1] == 0x24 || packet[j + 1] == 0x25 || packet[j + 1] == 0x26)) {
						switch (packet[j + 1]) {
							case 0x24:
								new_packet[pos] = (byte) 0xFE;
								break;
							case 0x25:
								new_packet[pos] = (byte) 0xFD;
								break;
							case 0x26:
								new_packet[pos] = (byte) 0xFC;
								break;
						}
						j++;
					} else {
						new_packet[pos] = packet[j];
					}
					pos++;
				}
				packet = new_packet;
			}

			// After unescaping, nine bytes leave at least four in recvcmd: two length bytes, an
			// index and an info byte.
			if (packet.length < 9) {
				Log.w(tag, "data package too short: " + packet.length);
				continue;
			}

			byte[] recvcmd = Arrays.copyOfRange(packet, 4, packet.length - 1);
			Log.w(tag, "recvcmd.byte = " + Arrays.toString(recvcmd));
			Log.w(tag, "recvcmd.byte = " + echoBytes(recvcmd, true));
			// recvcmd starts with a little-endian length, then the command index and an info byte.
			// In the info byte, bits 0 to 2 give the type and bits 3 to 4 an error code. The last
			// two bytes hold a little-endian checksum.
			int pkglen = (int) (((recvcmd[1] & 0xff) << 8) | recvcmd[0] & 0xff);
			byte cmdidx = recvcmd[2];
			byte cmdinfo = recvcmd[3];
			int cmdtype = cmdinfo & 0x7;
			int errcode = ((cmdinfo & 0xff) >> 3) & 0x3;
			// chk and chk2 are only logged. A packet whose checksum differs is still processed.
			int chk = ((recvcmd[recvcmd.length - 1] << 8) & 0xff00) | (recvcmd[recvcmd.length - 2] & 0xff);
			int chk2 = 0;
			for (i = 0; i < recvcmd.length - 2; i++) {
				chk2 += recvcmd[i] & 0xff;
			}
			Log.i(tag, String.format(Locale.getDefault(), "pkglen = 0x%04X, cmdidx = 0x%02X, cmdinfo = 0x%02X(%d:%d), chk = (0x%04X) 0x%04X",
					pkglen, cmdidx, cmdinfo, cmdtype, errcode, chk, chk2));
			byte[] cmddata = null;
			int respond = 0;
			// Type 0 carries a little-endian data length at bytes 4 and 5, followed by the data up
			// to the checksum. The stated length only decides whether to copy; it is not compared
			// with the bytes actually present.
			if (cmdtype == 0 && recvcmd.length >= 8) {
				int datalen = (int) ((recvcmd[4 + 1] & 0xff) << 8 | recvcmd[4] & 0xff);
				if (datalen > 0) {
					cmddata = Arrays.copyOfRange(recvcmd, 6, recvcmd.length - 2);
				}
			} else if (cmdtype == 2 && recvcmd.length >= 7) {
				int result = recvcmd[4] & 0xff;
				cmddata = Arrays.copyOfRange(recvcmd, 5, recvcmd.length - 2);
				if (result > 0) {
					switch (result) {
						case 0xaa:
							Log.d(tag, "回应:接收数据出错");
							break;
						case 0xab:
							Log.d(tag, "回应:当前状态下用户数据或命令无效，如在蓝牙立体音下获取TF卡列表");
							break;
						case 0xac:
							Log.d(tag, "回应:不支持的用户数据或者命令，如不支持FM功能的板子切换到FM工作模式、获取FM列表等");
							cmddata = new byte[]{(byte) 0xac};
							break;
						case 0x55:
							Log.d(tag, "回应:接收数据正确");
							break;
					}
				}
				respond = result;
				pkglen -= 5;
				if (pkglen > 0) {
					cmddata = Arrays.copyOfRange(recvcmd, 5, recvcmd.length - 2);
				}
			}
			// An empty array rather than null lets every length check in the switch, and every
			// listener, treat a packet without data the same way.
			if (cmddata == null) {
				cmddata = new byte[0];
			}
			String datastr = echoBytes(cmddata, false);
			Log.i(tag, "cmdidx = " + cmdidx + ", data[" + datastr + "]");
			switch (cmdidx) {
				case 0x12://待机状态获取
					// Battery level is the fourth data byte, taken as a signed byte.
					if (cmddata.length >3){
						batteryLevel = cmddata[3];
					}
					break;
				case 0x10://选择开始播放歌曲
					if (cmdtype == 0x02 && respond == 0x55){
						soundboxInfo.setIsPlay((byte)1);
					}
					break;
				case 0x02://获取当前歌曲ID
					// The id is the first two data bytes in little-endian order. %02X renders a
					// negative byte as unsigned, so data F0 01 gives 0x01F0, which is 496. The
					// name is decoded from the hex text after those two bytes.
					if (cmddata.length >= 2) {
						int songId = Integer.parseInt(String.format("%02X%02X", cmddata[1], cmddata[0]),16);
						String songName = unicodeToString(datastr.substring(4));
						soundboxInfo.setCurrentSongId(songId);
						soundboxInfo.setCurrentSongName(songName);
					}
					break;
				case 0x05:
					if (cmddata.length > 0) {
						soundboxInfo.setVolume(cmddata[0]);
					}
					break;
				case 0x06:
					if (cmdtype == 0x02 && respond == 0x55 && cmddata.length > 0){
						soundboxInfo.setVolume(cmddata[0]);
					}
					break;
				case 0x07:
					if (cmdtype == 0x02 && respond == 0x55){
						break;
					}
					if (cmddata.length > 0) {
						soundboxInfo.setIsPlay(cmddata[0]);
					}
					break;
				case 0x08:
					if (cmdtype == 0x02 && respond == 0x55 && cmddata.length > 0){
						soundboxInfo.setIsPlay(cmddata[0]);
					}
					break;
				case 0x04:
					// Each 0x04 reply adds one song, creating the list on first use, and
					// republishes the same list object.
					if (cmddata.length >= 2) {
						SongBean song = new SongBean();
						int songId02 = Integer.parseInt(String.format("%02X%02X", cmddata[1], cmddata[0]),16);
						song.setId(songId02);
						String songName02 = unicodeToString(datastr.substring(4));
						song.setSongName(songName02);
						Log.i(tag,"id >> " + song.getId() + " | name >> " +  song.getSongName());
						if (musicList == null){
							musicList = new ArrayList<SongBean>();
						}
						musicList.add(song);
						soundboxInfo.setMusicList(musicList);
					}
					break;
				case 0x21:
					try {
						// Decodes the whole data with the platform default charset.
						mDevVersion = new String(cmddata);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case 0x30:
					if (cmdtype == 0x02 && respond == 0x55 && cmddata.length > 0){
						// Stores the first data byte unsigned, so 0xFF gives 255. Only a type 2
						// response with result 0x55 is used.
						mDelayTime = Integer.parseInt(String.format("%02X", cmddata[0]), 16);
					}
					break;
				case 0x2A:
					if (cmddata.length > 0 && cmddata[0] == 0&&isCanOpenIgnore){
						new ThreadPhoneCall(4,mItem).start();
					}
					break;
				case 0x2B:
					// A first data byte of 1 raises phone-call event 1, blocks further 0x2A events
					// and sends buzz state 0x02 back to the device.
					if (cmddata.length > 0 && cmddata[0] == 0x01){
						isCanOpenIgnore = false;
						new ThreadPhoneCall(1,mItem).start();
						btn_BLE_SET_BUZZ_STATE((byte) 0x02);
					}
					break;
					case 0x29:
						isCanOpenIgnore = true;
						break;
				case 0x44:
					if (cmddata.length > 0 && cmddata[0] == 30){
						new ThreadPhoneCall(4,mItem).start();
					}
					break;
				case 0x14:
					// A first data byte of 0 empties both cached lists and clears the published
					// music list.
					if (cmddata.length > 0 && cmddata[0] == 0x00){
						if (musicList != null){
							musicList.clear();
						}
						soundboxInfo.setMusicList(null);
						if (recordList != null){
							recordList.clear();
						}
					}
					break;
				case 0x55:
					// The decoded text is split at fixed positions. Past 29 characters, the first
					// 29 form the name and the rest the singer. From 20 to 29 characters, the
					// singer is the text from index 19 on while the name keeps the whole string.
					// For example, a 25-character string keeps all 25 as the name and uses
					// characters 19 to 24 as the singer.
					if (cmddata.length >= 2) {
						int singerId = Integer.parseInt(String.format("%02X%02X", cmddata[1], cmddata[0]),16);
						String singerName = unicodeToString(datastr.substring(4));
						String singer = "";
						if (singerName.length() > 29){
							singer = singerName.substring(29);
							singerName = singerName.substring(0,29);
						}else if (singerName.length() > 19) {
							singer = singerName.substring(19);
						}
						Log.i(tag,"id >> " + singerId + " | name >> " +  singerName + singer);
						SongBean singerSong = new SongBean();
						singerSong.setId(singerId);
						singerSong.setSongName(singerName);
						singerSong.setSinger(singer);
						if (recordList == null){
							recordList = new ArrayList<SongBean>();
						}
						recordList.add(singerSong);
					}
					break;
			}
			// Runs for every packet that got this far, whatever its index, after the shared state
			// above has been updated.
			new ThreadSbReceivedData(cmdidx,cmddata,cmdtype,respond).start();
		}
	}
	
	/**
	 * Calls every listener in order on its own thread. An exception from any listener, or from the
	 * iterator, ends the loop for the remaining listeners and is only printed.
	 */
	private class ThreadSbReceivedData extends Thread{
		private int cmdIndex;
		private byte[] data;
		private int cmdType;
		private int respond;

		private ThreadSbReceivedData(int cmdIndex, byte[] data, int cmdType, int respond) {
			this.cmdIndex = cmdIndex;
			this.data = data;
			this.cmdType = cmdType;
			this.respond = respond;
		}

		@Override
		public void run() {
			try {
				Iterator<OnSoundboxReceivedData> it = mSbReceivedList.iterator();
				while (it.hasNext()) {
					OnSoundboxReceivedData r = it.next();
					r.onReceivedData(cmdIndex, data,cmdType,respond);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles power frames. Byte 0 is the command code, the last byte is the 8-bit wrapping sum of
	 * all bytes between, and the rest is copied into buff. For example, data FC 21 05 26 passes
	 * because 0x21 + 0x05 = 0x26. Only command 0xFC is acted on. Frames longer than 257 bytes or
	 * shorter than 2 are rejected.
	 */
	private void processData(byte[] data,TelphoneDevice item) {
		byte[] buff = new byte[256];
		if( data == null || data.length < 2 || data.length - 1 > buff.length ) {
			Log.w( tag, "invalid data length" );
			return;
		}
		short mCmd = (short)(data[0] & 0xFF);
		
		System.arraycopy(data, 1, buff, 0, data.length - 1);		
		int mLen = data.length - 2;
		byte mValidSum = (byte)(buff[mLen] & 0xFF);
		
		byte mSum = 0;
		for( int i=0; i < mLen; ++i ) {
			mSum += buff[i];
		}
		
		if( mSum != mValidSum ) {
			if( mVerboseLog ) {
				Log.w( tag, String.format("校验和不符,数据无效 sum:%d val:%d", mSum, mValidSum ) );
			}
			
			return;
		}
		
		// The high nibble of the first payload byte selects the reply kind, and the low nibble
		// gives the length of the state bytes used by kind 0x00.
		final int cmdLen = (int)((buff[0] & 0xF0) >> 4) & 0xFF;
		final int cmdIdx = buff[0] & 0x0F;
		
		if( mCmd == 0xFC ) {
			Log.w( tag, "dwCmd = " + cmdLen );
			// Every reply kind except 0x01 sets bSignal, releasing the thread waiting in
			// completePackageWithData. Kind 0x01 only raises phone-call events 1 to 4 from its
			// sub-code.
			switch( cmdLen ) {
			case 0x00:			
				// The state bytes start at buff[2], and their count is the low nibble, so
				// decodePlugState gets at most 15 bytes.
				byte[] mSerial = Arrays.copyOfRange(buff, 2, 2 + cmdIdx);
				
				decodePlugState(mSerial);
				
				bSignal = true;
				break;
			case 0x01: {
				int iSub = (int)buff[2] & 0xFF;
				
				switch( iSub ) {
				case 0x01:
					new ThreadPhoneCall(1, item).start();
					break;
				case 0x02:
					new ThreadPhoneCall(2, item).start();
					Log.w( tag, "电流过大报警提醒" );
					break;
				case 0x03:
					new ThreadPhoneCall(3, item).start();
					Log.w( tag, "电流过大保护断开" );
					break;
				case 0x04:
					new ThreadPhoneCall(4, item).start();
					break;
				default:
					break;
				}}
				break;
			case 0x02:			
				bSignal = true;
				break;
			case 0x03:
				byte byIden = buff[2];
				bSignal = true;
				break;
			// Stores the value byte unsigned in the field named by the sub-code. Current limits
			// are logged in units of 10 mA.
			case 0x04: {
				int iSub = buff[2] & 0xFF;
				
				switch( iSub ) {
				case 0x01:
					mSleepTime = (int)buff[3] & 0xFF;
					Log.i( tag, String.format("休眠时间:%d 分钟", mSleepTime) );
					break;
				case 0x10:
					mChargeLimit = (int)buff[3] & 0xFF;
					Log.i( tag, String.format("充电电流限制:%d mA", mChargeLimit * 10) );
					break;
				case 0x11:
					mDisChargeLimita = (int)buff[3] & 0xFF;
					Log.i( tag, String.format("放电电流限制A:%d mA", mDisChargeLimita * 10) );					
					break;
				case 0x12:
					mDisChargeLimitb = (int)buff[3] & 0xFF;
					Log.i( tag, String.format("放电电流限制B:%d mA", mDisChargeLimitb * 10) );
					break;
				case 0x13:
					mDelayTime = (int)buff[3] & 0xFF;
					Log.i( tag, String.format("延时时间:%d 分钟", mDelayTime) );
					break;
				default:
					break;
				}	
				bSignal = true;
				}
				break;
			case 0x05: {
				byte bySub = buff[2];
				bSignal = true;
				}
				break;
			case 0x0A: {	
				mMajorVer = (short)(buff[1] & 0xFF);
				mMinorVer = (short)(buff[2] & 0xFF);
	
				Log.i( tag, String.format("固件版本为:%d.%02d", mMajorVer, mMinorVer ) );			
				bSignal = true;
				}
				break;
			case 0x0C:
				// This local mIndex shadows the static sequence counter; it is the name-transfer
				// direction taken from buff[2]. Index 0 carries name data read from the device,
				// index 1 asks for the next chunk of a name being written, and other values only
				// release the waiting sender.
				short mIndex = (short)buff[2];
				if( mIndex == 0 ) {
					byte mSub = (byte)(buff[3] & 0xFF);
					
					if( mSub == 0x01 ) {
						// The first half goes into szName[0..11]. When the length nibble says more
						// than 12 bytes follow, or byte 16 is non-zero, the second half is
						// requested on another thread. Otherwise the name ends at the first zero
						// byte.
						System.arraycopy(buff, 4, szName, 0, 12);
						byte[] bPkg = new byte[8];
						
						bPkg[0] = 0x02;
						bPkg[1] = 0x0c;
						bPkg[2] = 0;
						bPkg[3] = 2;
						
						if( cmdIdx - 2 > 12 ) {
							new ThreadSendData(bPkg).start();
						} else {							
							if( buff[16] == 0 ) {
								for( mSub = 0; mSub<szName.length; ++mSub ) if ( szName[mSub] == 0 ) break;
								// no terminator found: treat the name as empty
								if( mSub >= szName.length ) mSub = 0;
								
								mAntiName = new String(szName, 0, mSub);
								Log.i( tag, "蓝牙名称-" + mAntiName );
							} else
								new ThreadSendData(bPkg).start();
						}
					} else if( mSub == 0x02 ) {
						// The second half fills szName[12..23]. The name then ends at the first
						// zero byte, and a buffer with no zero byte yields an empty name.
						System.arraycopy(buff, 4, szName, 12, 12);
						for( mSub = 0; mSub<szName.length; ++mSub ) if ( szName[mSub] == 0 ) break;
						if( mSub >= szName.length ) mSub = 0;
						
						mAntiName = new String(szName, 0, mSub);
						Log.i( tag, "蓝牙名称-" + mAntiName );
					}
					bSignal = true;
				} else if( mIndex == 1 ) {
					byte mSub = (byte)(buff[3] & 0xFF);
					byte[] bPkg = new byte[16];
					
					switch( mSub ) {
					case 1:
						bSignal = true;
						
						bPkg[0] = 0x0a;
						bPkg[1] = 0x0c;
						bPkg[2] = 0x01;
						bPkg[3] = 0x02;
						
						// The second chunk is the bytes from index 8. A name of exactly 8 bytes
						// sends one byte with the frame length set to 3. Shorter lengths send
						// their remaining bytes with length count plus 3. A negative count means
						// nothing remains, so nameByte is cleared and nothing is sent.
						mSub = (byte)(mNameLen - 8);
						
						if( mSub == 0 ){ 
							bPkg[0] = 0x03;
							System.arraycopy(nameByte, 8, bPkg, 4, 1);
						} else if( (mSub>0)  & (mSub<8) ){
							bPkg[0] = (byte)(mSub + 3);
							System.arraycopy(nameByte, 8, bPkg, 4, mSub);
						} else if( mSub < 0 ) {
							Arrays.fill(nameByte, (byte)0);
							return;
						} else if( mSub >= 8 ) {
							System.arraycopy(nameByte, 8, bPkg, 4, 8);
						}
						
						new ThreadSendData(bPkg).start();
						break;
					case 2:
						bSignal = true;
						
						bPkg[0] = 0x0a;
						bPkg[1] = 0x0c;
						bPkg[2] = 0x01;
						bPkg[3] = 0x03;
						
						// The third chunk is the bytes from index 16. A count of 8, the 24-byte
						// maximum, uses length 0x0a and sends exactly 8 bytes.
						mSub = (byte)(mNameLen - 16);
						
						if( mSub < 0 ) {
							Arrays.fill(nameByte, (byte)0);
							return;
						}
						
						if( mSub == 0 ){ 
							bPkg[0] = 0x03;
							System.arraycopy(nameByte, 16, bPkg, 4, 1);
						} else if( mSub > 0 ){
							bPkg[0] = (byte)(mSub < 8 ? mSub + 3 : 0x0a);
							System.arraycopy(nameByte, 16, bPkg, 4, mSub);
						}
						
						new ThreadSendData(bPkg).start();
						break;
					case 3:
						// The device signals that the name transfer is finished, so the pending
						// name bytes are cleared.
						Arrays.fill(nameByte, (byte)0);						
						bSignal = true;
						break;
					}
				} else {
					bSignal = true;
				}
				break;
			}
		} 
	}
	
	/**
	 * Frames and writes one power command, then waits for its reply. data[0] is the payload count
	 * n, data[1] the command, and data[2..] the payload. The frame is FE, (n+5)|(cmd<<4), the
	 * sequence byte, four DEVID bytes, the payload and one checksum byte. For readSleepTime,
	 * {1,4,1} becomes 9 bytes starting FE 46. The length fits the low nibble only while n is at
	 * most 10.
	 */
	private boolean completePackageWithData(byte[] data) {
		if( mFwUpdating ) {
			Log.e(tag, "手机固件升级，其他不能执行的指令");
			return false;
		}
		
		// The test and clear happen under one lock, so only one power command is outstanding. A
		// concurrent caller gets false at once instead of waiting its turn.
		synchronized (EvdenexSmartPower.class) {
			if( !bSignal ) {
				Log.w(tag, "最后一个指令仍在等待发送.");
				return false;
			}
			bSignal = false;
		}
		
		byte[] buff = new byte[32];
		
		buff[0] = (byte)0xFE;
		buff[1] = (byte) ((data[0] + 5) | (data[1] << 4));
		buff[2] = (byte)mIndex;
	
		buff[3] = (byte) (DEVID & 0xFF);
		buff[4] = (byte) ((DEVID >> 8) & 0xFF);
		buff[5] = (byte) ((DEVID >> 16) & 0xFF);
		buff[6] = (byte) ((DEVID >> 24) & 0xFF);
		
		System.arraycopy(data, 2, buff, 7, data[0]);
		
		short mLen = 0;
		int iLen = data[0] + 6;
		
		// The checksum is the low 8 bits of the sum of frame bytes 1 through n+6, stored at index
		// n+7 as the last byte of the frame.
		for( int i=1; i<=iLen; ++i ) {
			mLen += buff[i];
		}
		
		buff[iLen + 1] = (byte)mLen;
		iLen = data[0] + 8;
		
		byte[] buffer = Arrays.copyOfRange(buff, 0, iLen);
		
		if( mVerboseLog ) {
			String mData = "";
			for (byte aBuffer : buffer) {
				mData += String.format("%02X", aBuffer);
			}  
			Log.i(tag, "Send:" + mData);
		}
		
		bSignal = false;		
		boolean result = ( null != mDevItem ? mCentra.writeDataSpecial(mDevItem, buffer,-1) : false );
		// A failed write restores bSignal and returns without advancing the sequence byte.
		if ( !result) {
			Log.w(tag, "send data failed");
			bSignal = true;
			return false;
		}
		
		int iIndex = 0;
		try {
			// Polls at least 600 times with 1 ms sleeps, so the caller blocks for at least 600 ms
			// when no reply comes. processData must set bSignal on another thread to end the wait
			// early. On timeout, bSignal is forced true so the next command is not refused.
			while( !bSignal && (iIndex < 600) ){
				Thread.sleep(1);
				iIndex++;
			}
		}catch (Exception e){
			e.printStackTrace();
			iIndex = 600;
		}
		if (600 == iIndex){
			bSignal = true;
			Log.w(tag, "wait signal timeout.");
		}
					
		if( ++mIndex > 0xFF )
			mIndex = 0x01;
		
		return  ( iIndex < 600 ? true : false );
	}
	
	/**
	 * Needs at least 7 bytes. Byte 0 holds six status bits, byte 1 five permission bits, bytes 2-3
	 * the voltage and bytes 4-5 the current, both little-endian, and byte 6 the battery
	 * percentage. For example, bytes 10 27 give 0x2710, which is 10000. Bytes 7 to 10, when
	 * present, form a little-endian 32-bit energy total.
	 */
	private void decodePlugState(byte[] in) {
		if ( in.length < 7 ) {
			Log.w(tag, "plug state too short: " + in.length);
			return;
		}
		PowerState mState = new PowerState();
		
		boolean mCharing = ((in[0] & 0x1)) == 1;
		boolean mDisCharing = ((in[0] >> 1) & 0x1) == 1;
		boolean mLightOpen = ((in[0] >> 2) & 0x1) == 1;
		boolean mBeepAlarm = ((in[0] >> 3) & 0x1) == 1;
		boolean mFlashAlarm = ((in[0] >> 4) & 0x1) == 1;
		boolean mDelayAlarm = ((in[0] >> 5) & 0x1) == 1;
		boolean mAllowDisCharing = ((in[1]) & 0x1) == 1;
		boolean mAllowAntiLost = ((in[1] >> 1) & 0x1) == 1;
		boolean mAllowBeepAlarm = ((in[1] >> 2) & 0x1) == 1;
		boolean mAllowFlashAlarm = ((in[1] >> 3) & 0x1) == 1;	
		boolean mBindings = ((in[1] >> 4) & 0x1) == 1;
		
		int mVoltage = ((in[3] & 0xFF) << 8 | (in[2] & 0xFF));
		int mElectricity = ((in[5] & 0xFF) << 8 | (in[4] & 0xFF));
		int mBatteryP = ((in[6]) & 0xFF);
		
		if ( in.length >= 11 ) {
			int mMwhCumulant = ( (in[10] & 0xFF) << 24 | (in[9] & 0xFF) << 16 );
			mMwhCumulant = ((in[8] & 0xFF) << 8 | in[7] & 0xFF) | mMwhCumulant;
			mState.setmMwhCumulant(mMwhCumulant);
		}
		
		mState.setCharing(mCharing);
		mState.setDisCharing(mDisCharing);
		mState.setLightOpen(mLightOpen);
		mState.setBeepAlarm(mBeepAlarm);
		mState.setFlashAlarm(mFlashAlarm);
		mState.setDelayAlarm(mDelayAlarm);
		mState.setAllowDisCharing(mAllowDisCharing);
		mState.setAllowAntiLost(mAllowAntiLost);
		mState.setAllowBeepAlarm(mAllowBeepAlarm);
		mState.setAllowFlashAlarm(mAllowFlashAlarm);
		mState.setBindings(mBindings);
		mState.setmVoltage(mVoltage);
		mState.setmElectricity(mElectricity);
		mState.setmBatteryP(mBatteryP);			
		Log.d(tag, mState.toString());
		// Copied into the shared state before bSignal is set by the caller, so readState finds the
		// new values once its wait ends.
		mPowerState.copyFrom(mState);
		
		new ThreadStateChange( TEL_EVENT_STATE, mPowerState ).start();
	}
	
	private class ThreadRssiChange extends Thread {
		private int mRssi;
		private String mAddr;
		ThreadRssiChange( String bluetoothAddress, int  rssi ) {
			mRssi = rssi;
			mAddr = bluetoothAddress;
		}
		public void run() {
			try {
				synchronized( EvdenexSmartPower.mObServerList ) {				
					for( EvdenexPower mObj : EvdenexSmartPower.mObServerList ) {
						mObj.onRssiChange(mAddr, mRssi);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Carries the event codes chosen in both processData overloads. Codes 1 to 4 come from power
	 * sub-codes, and codes 1 and 4 also come from soundbox replies 0x2B, 0x2A and 0x44.
	 */
	private class ThreadPhoneCall extends Thread {
		private int mType;
		private TelphoneDevice mItem;
		ThreadPhoneCall(int type, TelphoneDevice mItem) {
			this.mType = type;
			this.mItem = mItem;
		}
		
		@Override
		public void run() {
			synchronized( EvdenexSmartPower.mObServerList ) {				
				for( EvdenexPower mObj : EvdenexSmartPower.mObServerList ) {
					mObj.onPhoneCall(mType,mItem);
				}
			}
		}
	}
	
	/**
	 * Copies the bytes so the caller may reuse its array. It sends on its own thread, so the
	 * receive path never blocks in the reply wait.
	 */
	private class ThreadSendData extends Thread {
		private byte[] mData;
		
		private ThreadSendData(byte[] mData) {
			super();
			this.mData = Arrays.copyOf(mData, mData.length);
		}
		@Override
		public void run() {
			completePackageWithData(mData);
		}
	}

	/**
	 * Sends command 0 with no payload. The 0x00 reply decodes the state before releasing the wait,
	 * so a successful call returns a copy of fresh values. Failure or timeout returns null.
	 */
	public PowerState readState() {
		byte m[] = new byte[6];		
		
		m[0] = 0x00;
		m[1] = 0x00;
		
		if (completePackageWithData(m)) {
			PowerState mState = new PowerState();
			mState.copyFrom(mPowerState);
			Log.w(tag, mPowerState.toString());
			return mState;
		}
		
		return null;
	}

	/**
	 * Returns true only when the reply arrived in time. The reply stores the version in mMajorVer
	 * and mMinorVer and logs it.
	 */
	public boolean readFirmwareVer() {
		byte[] m = new byte[8];
		m[0] = 0x00;
		m[1] = 0x0a;
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	/**
	 * Asks for the first half of the name with sub-code 1. The result is mAntiName as it stands
	 * when that reply releases the wait. When the device sends a second half, it is requested on
	 * another thread and mAntiName is filled in later.
	 */
	public String readBluetoothName() {
		mAntiName = "";
		
		byte[] m = new byte[8];
		
		m[0] = 0x02;
		m[1] = 0x0c;
		m[2] = 0;
		m[3] = 0x01;			
		
		return ( completePackageWithData(m) ? mAntiName : "" );
	}
	
	/**
	 * The name is encoded with the platform default charset and may be at most 24 bytes. The first
	 * up to 8 bytes go out now, with a frame length of count plus 3 when shorter than 8, and 0x0a
	 * otherwise. The rest is sent when the device asks for chunks 1 and 2.
	 */
	public boolean setBluetoothName(String filename) {
		if( filename == null || filename.isEmpty() ) {
			Log.e(tag, "name cannot be null");
			return false;
		}
		
		byte[] byName = filename.getBytes();
		
		if( byName.length > 24 ) {
			Log.e(tag, "only accept 24 ANSI char");
			return false;
		}
		
		System.arraycopy(byName, 0, nameByte, 0, byName.length);
		
		byte[] buff = new byte[64];
		
		buff[0] = 0x0a;
		buff[1] = 0x0c;
		buff[2] = 0x01;
		buff[3] = 0x01;
		
		mNameLen = byName.length;
		
		if( mNameLen < 8 ) {
			buff[0] = (byte)(mNameLen + 3);			
			System.arraycopy(nameByte, 0, buff, 4, mNameLen);
		} else {
			System.arraycopy(nameByte, 0, buff, 4, 8);
		}
		
		return ( completePackageWithData(buff) ? true : false );
	}
		
	////////////////////power

	public boolean setReciveState(double mTimes){
		
		byte[] m = new byte[16];
		
		double times = mTimes;
		
		if (0 != times && times < 5) {times = 5;}
		if (times >255) { times = 255; }
		
		m[0] = 2;
		m[1] = 3;
		m[2] = 0;
		m[3] = (byte)times;
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	
	/**
	 * Filled by power replies of kind 0x04. mDelayTime is also written by soundbox reply 0x30 and
	 * zeroed on disconnect.
	 */
	public static int mSleepTime = 0;
	public static int mDelayTime = 0;
	public static int mChargeLimit = 0;
	public static int mDisChargeLimita = 0;
	public static int mDisChargeLimitb = 0;
	
	/**
	 * Values above 255 are capped. Negative values are not clamped and keep only their low 8 bits.
	 */
	public boolean setSleepTime(int mTime){
				
		byte[] m = new byte[8];

		int nTms = mTime;

		if( nTms >255 )
			nTms = 255;
		// 设置休眠时间
		m[0] = 2;
		m[1] = 3;
		m[2] = 1;
		m[3] = (byte) nTms;	
		
		return ( completePackageWithData(m) ? true : false );
	}

	public boolean setDelayTime(int mTime){
		
		byte[] m = new byte[8];

		int nTms = mTime;

		if( nTms >255 )
			nTms = 255;
		
		// 设置延时时间
		m[0] = 2;
		m[1] = 3;
		m[2] = 0x13;
		m[3] = (byte) nTms;
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	/**
	 * Sends only the low 8 bits of the value. The reply log reads this field in units of 10 mA.
	 */
	public boolean setCharingLimit(int mTime){
		
		byte[] m = new byte[8];

		int nTms = mTime;
		
		// 设置火牛充电限流
		m[0] = 2;
		m[1] = 3;
		m[2] = 0x10;
		m[3] = (byte) nTms;
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	/**
	 * The first argument fills byte 2, where the other setters put a sub-code such as 0x11 or
	 * 0x12. The second argument fills the value byte.
	 */
	public boolean setDisCharingLimit(int mTimea,int mTimeb){
		
		byte[] m = new byte[8];
		
		// 设置放电限流
		m[0] = 2;
		m[1] = 3;
		m[2] = (byte) mTimea;
		m[3] = (byte) mTimeb;
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	/**
	 * The field is zeroed first so a stale value is never returned. Failure returns -1 here, while
	 * the other read methods below return 0.
	 */
	public int readSleepTime(){
		mSleepTime = 0;
		
		byte[] m = new byte[8];
		
		// 获取休眠时间
		m[0] = 1;
		m[1] = 4;
		m[2] = 1;
				
		return (completePackageWithData(m) ? mSleepTime : -1);
	}	

	public int readDealyTime(){
		mDelayTime = 0;
		
		byte[] m = new byte[8];
		
		// 获取延时时间
		m[0] = 1;
		m[1] = 4;
		m[2] = 0x13;
				
		return (completePackageWithData(m) ? mDelayTime : 0);
	}
	
	public int readChargeLimit(){
		mChargeLimit = 0;
		
		byte[] m= new byte[8];
		
		// 获取充电限流
		m[0] = 1;
		m[1] = 4;
		m[2] = 0x10;
		
		return (completePackageWithData(m) ? mChargeLimit : 0);
	}	
	
	public int readDisChargea(){
		mDisChargeLimita = 0;
		
		byte[] m= new byte[8];
		
		// 获取放电限流A
		m[0] = 1;
		m[1] = 4;
		m[2] = 0x11;
		
		return (completePackageWithData(m) ? mDisChargeLimita : 0);
	}	
	
	public int readDisChargeb(){
		mDisChargeLimitb = 0;
		
		byte[] m= new byte[8];
		
		// 获取放电限流B
		m[0] = 1;
		m[1] = 4;
		m[2] = 0x12;
		
		return (completePackageWithData(m) ? mDisChargeLimitb : 0);
	}	

	public boolean clearDev(){		
		byte[] m= new byte[8];
		
		m[0] = 1;
		m[1] = 5;
		m[2] = 0;
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	public boolean clearMwh() {
		byte[] m= new byte[8];
		
		m[0] = 1;
		m[1] = 5;
		m[2] = 1;
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	/**
	 * Returns true without sending anything when no device is current or the current device has
	 * type -2.
	 */
	public boolean SwitchControl(byte mDev,boolean mState){
		TelphoneDevice item = getCurrentDevice();
		if (null == item || item.getType() == -2) {			
			return true;
		}

		byte[] m= new byte[16];
		
		m[0] = 2;
		m[1] = 2;
		m[2] = mDev;
		m[3] = (byte)(mState ? 1 : 0);
		
		return ( completePackageWithData(m) ? true : false );
	}
	
	/*soundbox*/
	private static final Vector<OnSoundboxReceivedData> mSbReceivedList = new Vector<OnSoundboxReceivedData>();
	/**
	 * Shared cache in which -1 marks a value as unknown. Getters that see a negative value query
	 * the device and return -1 until a reply fills the value in.
	 */
	private static final SoundboxInfo soundboxInfo = new SoundboxInfo();

	/**
	 * Always returns 0. The answer arrives later as reply 0x12, which sets batteryLevel.
	 */
	public byte btn_BLE_GET_STDB_MODE() {
		byte[] temp = new byte[1];
		temp[0] = 0;
		byte[] packet = CommandUtil.completeCommand((byte) 0x12,temp);
		sendData(packet);
		return 0;
	}
	
	/**
	 * Each index is sent as a low byte then a high byte, so 300 becomes 44 then 1.
	 */
	public void btn_BLE_REQUEST_MUSIC_LIST(int start,int end){
		int startL = start % 256;
		int startH = start / 256;
		int endL = end % 256;
		int endH = end / 256;
		byte[] temp = {(byte) startL, (byte) startH, (byte) endL, (byte) endH};
		byte[] packet = CommandUtil.completeCommand((byte) 0x03, temp);
		sendData(packet);
		return ;
	}
	
	/**
	 * Returns the cached volume when known. Otherwise it sends num as the query payload and
	 * returns -1, and reply 0x06 fills the cache.
	 */
	public int btn_BLE_GET_VOL(int num) {
		byte[] temp = {(byte) (num)};
		byte[] packet = CommandUtil.completeCommand((byte) 0x06, temp);
		if (soundboxInfo.getVolume() < 0){
			sendData(packet);
			return -1;
		}else{
			return soundboxInfo.getVolume();
		}
	}

	/**
	 * A type 2 reply 0x10 with result 0x55 marks the box as playing.
	 */
	public void btn_BLE_SET_PLAY_MUSICID(int id) {
		int idL = id % 256;
		int idH = id / 256;

		byte[] temp = {(byte) (idL), (byte) (idH)};
		byte[] packet = CommandUtil.completeCommand((byte) 0x10, temp);
		sendData(packet);
	}

	public boolean btn_BLE_SWITCH_MODE(byte len)
	{
		byte[] temp = new byte[1];
		temp[0] = len;
		byte[] packet = CommandUtil.completeCommand((byte) 0x00, temp);
		return sendData(packet);
	}

	//停   开
	public void btn_BLE_SET_PLAY_STATUS(boolean isStart)
	{
		byte[] temp = new byte[1];
		temp[0] = isStart == true ? (byte) 0x01:(byte) 0x00;
		byte[] packet = CommandUtil.completeCommand((byte) 0x07,temp);
		sendData(packet);
	}

	//获取播放状态
	public byte btn_BLE_GET_PLAY_STATUS()
	{
		byte[] packet = CommandUtil.completeCommand((byte) 0x08, null);
		if (soundboxInfo.getIsPlay() < 0){
			sendData(packet);
			return -1;
		}else{
			return soundboxInfo.getIsPlay();
		}
	}

	public void btn_BLE_SET_LAST_NEXT(byte pv_byOpCode){
		byte[] temp = new byte[1];
		temp[0] = pv_byOpCode;
		byte[] packet = CommandUtil.completeCommand((byte) 0x11, temp);
		sendData(packet);
	}

	public byte btn_BLE_GET_PLAY_MODE() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x0E, null);
		if ( soundboxInfo.getPlayMode() < 0){
			sendData(packet);
			return -1;
		}else{
			return soundboxInfo.getPlayMode();
		}
	}

	public void btn_BLE_SET_PLAY_MODE(byte mode) {
		byte[] temp = new byte[1];
		temp[0] = mode;
		byte[] packet = CommandUtil.completeCommand((byte) 0x0D, temp);
		sendData(packet);
	}

	public void btn_BLE_SET_VOL(int channel,byte vol) {

		byte[] temp = {(byte) channel, vol};
		byte[] packet = CommandUtil.completeCommand((byte) 0x05, temp);
		sendData(packet);
	}

	public void btn_BLE_GET_EQ_MODE() {

		byte[] packet = CommandUtil.completeCommand((byte) 0x0A, null);
		sendData(packet);
	}

	public void btn_BLE_SET_EQ_MODE(byte mode){
		byte[] temp = new byte[1];
		temp[0] = mode;
		byte[] packet = CommandUtil.completeCommand((byte) 0x09, temp);
		sendData(packet);
	}
	
	public void btn_BLE_GET_ALARM_TIME() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x1B, null);
		sendData(packet);
	}
	
	public void btn_BLE_GET_SOS_STATE(){
		byte[] packet = CommandUtil.completeCommand((byte) 0x2C, null);
		sendData(packet);
	}
	
	public void btn_BLE_SET_SOS_STATE(byte state){
		byte[] temp = new byte[1];
		temp[0] = state;
		byte[] packet = CommandUtil.completeCommand((byte) 0x2B, temp);
		sendData(packet);
	}
	
	public void btn_BLE_GET_PRODUCE_NAME() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x20, null);
		sendData(packet);
	}
	
	public void btn_BLE_GET_SOFTWARE_VERSION() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x21, null);
		sendData(packet);
	}
	
	public void btn_BLE_GET_PRODUCE_SERIAL_ID() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x22, null);
		sendData(packet);
	}
	
	public void btn_BLE_GET_BUZZ_STATE() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x2A, null);
		sendData(packet);
	}
	
	/**
	 * Also sent by processData with mode 0x02 after reply 0x2B. It returns the write result.
	 */
	public boolean btn_BLE_SET_BUZZ_STATE(byte mode) {
		byte[] temp = new byte[1];
		temp[0] = mode;
		byte[] packet = CommandUtil.completeCommand((byte) 0x29, temp);
		return sendData(packet);
	}
	
	public void btn_BLE_GET_VOLTAGE() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x0F, null);
		sendData(packet);
	}

	public void btn_BLE_GET_TOTAL_TIME()
	{
		byte[] packet = CommandUtil.completeCommand((byte) 0x31,null);
		sendData(packet);
	}

	public void btn_BLE_GET_CUR_TIME() {
		
		byte[] packet = CommandUtil.completeCommand((byte) 0x32, null);
		sendData(packet);
	}

	/**
	 * The time is sent as two bytes, low byte first, after the direction byte.
	 */
	public void btn_BLE_SET_PLAY_BACK_FORWARD_START(byte dir,int time)
	{
		byte[] temp = new byte[3];
		temp[0] = dir;
		temp[1] = (byte)(time % 256);
		temp[2] = (byte)(time / 256);
		byte[] packet = CommandUtil.completeCommand((byte) 0x1D, temp);
		sendData(packet);
	}

	public void btn_BLE_SET_PLAY_BACK_FORWARD_STOP()
	{
		byte[] packet = CommandUtil.completeCommand((byte) 0x1E, null);
		sendData(packet);
	}
	
	/**
	 * Queries only while the cached value is 0, and returns the current value, which stays 0 until
	 * reply 0x30 or a power reply of kind 0x04 with sub-code 0x13 sets it.
	 */
	public int btn_BLE_GET_BUZZ_DELAY_TIME() {
		if (mDelayTime == 0){
			byte[] packet = CommandUtil.completeCommand((byte) 0x30, null);
			sendData(packet);
		}
		return mDelayTime;
	}
	
	public void btn_BLE_SET_BUZZ_DELAY_TIME(byte time) {
		byte[] temp = new byte[1];
		temp[0] = time;
		byte[] packet = CommandUtil.completeCommand((byte) 0x2F, temp);
		sendData(packet);
	}
	
	public void btn_BLE_GET_BUZZ_DELAY() {
		byte[] temp = new byte[1];
		temp[0] = 0;
		byte[] packet = CommandUtil.completeCommand((byte) 0x2E, temp);
		sendData(packet);
	}
	
	public void btn_BLE_GET_TF_STATUS() {
		byte[] packet = CommandUtil.completeCommand((byte) 0x15, null);
		sendData(packet);
	}
	
	
	/**
	 * Only the low 8 bits of mins are sent.
	 */
	public void btn_BLE_SET_POWER_OFF(int mins){
		byte[] temp = new byte[1];
		temp[0] = (byte)mins;
		byte[] packet = CommandUtil.completeCommand((byte) 0x33, temp);
		sendData(packet);
	}
	
	public void btn_BLE_GET_PWOER_OFF_TIME(){
		byte[] packet = CommandUtil.completeCommand((byte) 0x34, null);
		sendData(packet);
	}
	
	public void btn_BLE_CANCEL_POWER_OFF(){
		byte[] packet = CommandUtil.completeCommand((byte) 0x35, null);
		sendData(packet);
	}
	
	public void btn_BLE_SET_BT_ON_OFF(int temp){
		byte[] packet = CommandUtil.completeCommand((byte) 0x36, new byte[]{(byte)temp});
		sendData(packet);
	}
	
	public void btn_BLE_GET_BT_ON_OFF(){
		byte[] packet = CommandUtil.completeCommand((byte) 0x37, null);
		sendData(packet);
	}
	
	public void btn_BLE_REQUEST_MUSIC_NANE()
	{
		byte[] packet = CommandUtil.completeCommand((byte) 0x01, null);
		sendData(packet);
	}

	/**
	 * Both opus methods pass the caller's bytes as the payload and return whether the write
	 * succeeded.
	 */
	public boolean opusStartPlay(byte[] opus) {
		byte[] packet = CommandUtil.completeCommand((byte) 0x3E, opus);
		return sendData(packet);
	}

	public boolean writeOpusToBle(byte[] opus) {
		byte[] packet = CommandUtil.completeCommand((byte) 0x3D, opus);
		return sendData(packet);	
	}
	
	/**
	 * Sends the local time as a little-endian year, then month (made 1-based from Calendar's
	 * 0-based value), day, hour, minute, second and a trailing 0 byte.
	 */
	public void setBleSystemTime(){
		Calendar cd = Calendar.getInstance();
		int year = cd.get(Calendar.YEAR);
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DAY_OF_MONTH);
		int hour = cd.get(Calendar.HOUR_OF_DAY);
		int minute = cd.get(Calendar.MINUTE);
		int second = cd.get(Calendar.SECOND);
		byte[] time = {(byte) year, (byte) (year >> 8), (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, 0};
		sendCommand(0x19, time);
	}

	
	public boolean sendCommand(int cmd, byte[] data) {
		byte[] sendData = CommandUtil.completeCommand((byte) cmd, data);
		return sendData(sendData);
	}

	/**
	 * The logging expects CommandUtil.completeCommand's layout, with a little-endian payload
	 * length in bytes 8 and 9 and the payload from byte 10. Only NumberFormatException is caught
	 * there. The write passes -2 where power frames pass -1, and unlike completePackageWithData it
	 * neither checks nor sets bSignal.
	 */
	private boolean sendData(byte[] sendData) {
		try{
			int tmp = Integer.parseInt(String.format("%02X%02X", sendData[9], sendData[8]), 16);
			byte[] temp = new byte[tmp];
			System.arraycopy(sendData, 10, temp, 0, tmp);
			String str = echoBytes(temp, true);
			Log.i(tag, "发送数据："+ sendData[6] + "->[" + str + "]");

		}catch ( NumberFormatException e){
			e.printStackTrace();
		}
		boolean result = ( null != mDevItem ? mCentra.writeDataSpecial(mDevItem, sendData,-2) : false );
		return result;
	}
}
