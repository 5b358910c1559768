/*
 * Drives a networked UHF RFID reader by turning each tag or configuration request into a command
 * frame from the command factory, sending it over the ReaderLink and parsing the reply; a missing
 * reply becomes false, null or -1. Continuous inventory has two halves: startInventory sends the
 * start command and sets inventoryRunning, then an InventoryThread drains the link's receive queue
 * through pollTag and passes each parsed tag to the InventoryCallback. The callback must be
 * registered before startInventory, because the thread is only created when one exists. A link
 * status listener installed in the constructor stops the thread on disconnect and forwards every
 * status change to the inherited handler.
 */
package pelbero.rfid;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uhfreader.base.BaseReader;
import pelbero.common.CommConstants;
import app.model.AntennaPower;
import uhfreader.model.Gen2Config;
import app.model.ReaderInfo;
import app.antenna.Antenna;
import uhfreader.api.ConnectionListener;
import pelbero.connection.LinkStateListener;
import pelbero.connection.ConnectionState;
import uhfreader.api.InventoryCallback;
import uhfreader.api.ReaderProtocol;
import app.reader.RfidReader;
import uhfreader.api.ReaderControl;
import uhfreader.command.CommandFactory;
import pelbero.socket.ReaderLink;
import uhfreader.protocol.frame.Response;
import pelbero.debug.DebugLog;

 abstract class RfidReaderBase extends BaseReader 
implements  ReaderProtocol,ReaderControl,RfidReader
{

	
	/**
	 * Cleared at each inventory start when non-null; nothing in this class assigns it.
	 */
	protected List tagList = null;
	private HashMap params = new  HashMap();	
	/**
	 * The one connection shared by every command method and by the polling thread; its command
	 * factory becomes commandFactory.
	 */
	protected ReaderLink link = new  ReaderLink();
	/**
	 * Only gates the raw field dump printed by getGen2.
	 */
	private boolean debugEnabled = false;
	protected CommandFactory commandFactory = null;
	/**
	 * host and port are not set here; init only tries to connect when host is non-empty and port
	 * is non-zero.
	 */
	protected String host;
	protected int port;
	protected boolean initialized = false;
	
	
	/**
	 * Non-null from startInventoryThread until stopInventoryThread, and checked there so a second
	 * thread is not started while one exists.
	 */
	private InventoryThread inventoryThread = null;
	private InventoryCallback inventoryCallback = null;
	/**
	 * Set true only after the start command is sent; cleared by stopInventory, free and a
	 * DISCONNECTED status, and read by the polling thread to choose how long to wait.
	 */
	protected boolean inventoryRunning = false;
	
	private ArrayList pendingTags = new ArrayList();
	
	
	public RfidReaderBase()
	{
		super();
		
		// This listener runs on every link status change, before any command is issued.
		link.setConnectionListener(new LinkStateListener() {
			
			
			@Override
			public void onStatusChanged(ConnectionState state) {
				DebugLog.d("RFIDWithUHFNetworkAx", "RFIDWithUHFAxNetWorkBase_qcom update status=" + state);
                // After a disconnect no more frames can arrive, so the running flag is dropped and
                // the poll thread is asked to stop before the status is passed on.
                if(state == ConnectionState.DISCONNECTED){
                    inventoryRunning = false;
                    stopInventoryThread();
                }

                // Message code 1 carries a StatusMessage holding the new state and a null second
                // field for the inherited handler.
                Message m = handler.obtainMessage(1, new StatusMessage(state, null));
    			handler.sendMessage(m);
                
			}
		});
		
		// Taking the factory from the link keeps every command built here in the link's own
		// framing.
		commandFactory = link.commandFactory;
	}

	 
	private synchronized boolean startInventoryWithParams(int stopTime, int n, int inventoryBank)
	{
		 DebugLog.d("RFIDWithUHFNetworkAx", "20220323开始盘点 startInventory() begin");
		// A second start while one is running is refused with false and changes nothing.
		if (this.inventoryRunning)
		{
			DebugLog.d("RFIDWithUHFNetworkAx", "不能重复开始盘点!");
			return false;
		}
		if (this.tagList != null)
			this.tagList.clear();

		//清空盘点触发的输出数据
		this.link.getReceiveQueue().clear();

		 byte[] data = this.commandFactory.buildStartInventory();
		// On a failed send the running flag stays false and no thread is started.
		if (!this.link.send(data)){
				
			  DebugLog.d("RFIDWithUHFNetworkAx", "开始盘点 失败!");
			return false;
		}	
		this.inventoryRunning = true;

	    DebugLog.d("RFIDWithUHFNetworkAx", "开始盘点 startInventory() result :  inventoryCallback=" + this.inventoryCallback + "  inventoryThread=" + this.inventoryThread);
		// With no callback set, no thread starts and frames wait in the receive queue for direct
		// pollTag calls.
		startInventoryThread();
	

		DebugLog.d("RFIDWithUHFNetworkAx", "开始盘点 startInventory() end");
		return true;
	}

	 
	private synchronized void startInventoryThread(){
		DebugLog.d("RFIDWithUHFNetworkAx", "startInventoryThread  inventoryCallback="+inventoryCallback);
		if (this.inventoryCallback != null && this.inventoryThread == null){
			this.inventoryThread = new InventoryThread();
			this.inventoryThread.start();
		}
	}

	 /**
	  * Only signals the thread and drops the reference without joining, so the old thread may
	  * finish one more poll after this returns.
	  */
	 private void stopInventoryThread()
	 {
	    if (this.inventoryThread != null){
	      this.inventoryThread.requestStop();
	      this.inventoryThread = null;
	    }
	  }
		
		/**
		 * 设置数据过滤器,将来只会返回满足条件的标签
		 * 返回true表示执行成功
		 */
		 @Override
		 public boolean setFilter(int bank, int ptr, int len, String data){
				DebugLog.d("RFIDWithUHFNetworkAx", "setFilter");
				
				// bank is narrowed to char for the builder; ptr and len pass as int.
				byte[] cmdBuf = commandFactory.buildSetFilter((char)bank, ptr, len, data);
				//设置过滤标签返回结果
				Response result = link.sendAndReceive(cmdBuf);
				// A null reply means the link got no answer and is reported as failure.
				if (result == null)
				{
					return false;
				}

				return commandFactory.parseSetFilter(result.data);
		 }

	/**
	 * 标签组指令
	 */
	 @Override
	 public String lockTags(ArrayList idList, int operationType){
		 // A null or empty list, or a negative operationType, returns null; any other value
		 // besides 16, 32, 48 and 64 throws, so 24 throws while -1 returns null.
		 if (idList == null || idList.size() == 0){
  		    return null;
  		}
		  
		  if(operationType < 0){
		  		return null;
		  }
  		  
  		  if(operationType != 16 && operationType != 32 && operationType != 48 && operationType!= 64){
			  throw new IllegalArgumentException("lockMode error");
  		  }
		  // The built command is returned as a String; nothing is sent to the reader here.
		  return commandFactory.buildLockTags(idList,operationType);
	  }

		 @Override
		 public synchronized boolean lockMem(String access_password,String lock_data){
			 DebugLog.d("RFIDWithUHFNetworkAx", "lockMem");
				// Both strings are checked as hex before any command is built.
				CommConstants.checkHexString(access_password);
				CommConstants.checkHexString(lock_data);
				
				 // Delegates with lock bank 1, access password 0, bit index 0, empty access data,
				 // and lock_data as the operation type.
				 boolean result = lockMemBank(access_password, 1, 0, 0, "", lock_data);
				 if(result){
					 return true;
				 }else{
					 System.out.println("lockMem() err :" + result);
					 return false;
				 }
		 }
		
	 @Override
	 public String readDataFromBank(String password, int membank,
	            int addr, int length, String accessPassword,
	            int databank, int startaddr,int num) {
		 	DebugLog.d("RFIDWithUHFNetworkAx", "readData");
	        byte[] cmdBuf = commandFactory.buildReadData(password,membank,addr,length,accessPassword,databank,startaddr,num);

	        // Blocks for the reply; a null reply yields null instead of parsed data.
	        Response result = this.link.sendAndReceive(cmdBuf);

	        if (result == null)
	        {
	            return null;
	        }

	        return commandFactory.parseReadData(result.data);

	    }
		
		@Override
		public boolean lockMemBank(String password, int lockMembank,
                int accessPassword, int bitIndex,
                String accessPasswordData,String lockOperationType){
			DebugLog.d("RFIDWithUHFNetworkAx", "lockMem");
			byte[] cmdBuf = this.commandFactory.buildLockMem(password, lockMembank, accessPassword, bitIndex, accessPasswordData,lockOperationType);
			   Response result = this.link.sendAndReceive(cmdBuf);
			    if (result == null)
			    {
			      return false;
			    }
			boolean ret = commandFactory.parseLockMem(result.data);
			 System.out.println("lockMem() err :" + ret);
			 return ret;
		}   
		 
	 @Override
	 public String readTagData(String password, int num, int membank,
				int addr) {
		 	DebugLog.d("RFIDWithUHFNetworkAx", "readData");
			// An empty or non-hex password returns null without touching the link; otherwise fixed
			// filter values 1, 0, 0 and "00" go ahead of this method's own arguments in the order
			// num, membank, addr.
			return 	CommConstants.isEmpty(password)?null:
					CommConstants.isHexString(password) ? readDataFromBank(password , 1, 0, 0, "00", num, membank, addr):null;
		}
	 
		 @Override
		 public boolean blockWriteData(String password, int writeDatabank, int writeDataAddr, 
	    				int chipLength, String writeData, int maskDatabank, int maskDataAddr, int maskDataLength, String maskData){
		 	DebugLog.d("RFIDWithUHFNetworkAx", "blockWriteData");
	        // Both bank numbers and the mask length are narrowed to char; the write address and
	        // chip length pass as int.
	        byte[] cmdBuf = this.commandFactory.buildBlockWriteData(password, (char)writeDatabank,writeDataAddr,chipLength,writeData,(char)maskDatabank,maskDataAddr,(char)maskDataLength,maskData);
	        Response result = this.link.sendAndReceive(cmdBuf);

	        if (result == null)
	        {
	            return false;
	        }
	        return commandFactory.parseBlockWriteData(result.data);
	 }
	 
	 
	 @Override
	 public boolean writeDataToBank(String password, int filterBank, int filterPtr, int filterLen, String filterData,
			 int bank, int ptr, int len, String data){
		 	DebugLog.d("RFIDWithUHFNetworkAx", "writeData");
		 	byte[] cmdBuf = this.commandFactory.buildWriteData(password,filterBank,filterPtr,filterLen,filterData,bank,ptr,len,data);

     		Response result = link.sendAndReceive(cmdBuf);
     		if (result == null)
     				return false;
     		return commandFactory.parseWriteData(result.data);

	 }
	 
	 @Override
	 public boolean writeTagData(String password, int num, int membank,
				int addr, String data) {
		 DebugLog.d("RFIDWithUHFNetworkAx", "writeData");
			// An empty password or data returns false; otherwise fixed filter values 1, 32, 0 and
			// "00" precede num, membank, addr and data in that order.
			return 	CommConstants.isEmpty(password)||CommConstants.isEmpty(data)?false:
					writeDataToBank(password, 1, 32, 0, "00", num, membank, addr, data);
		}
	 
	 /**
	  * 毁灭标签
	  */
	 @Override
	 public synchronized boolean killTag(String password){
		 // Kills with zero bank, address and length and mask data "00", so no memory match is
		 // given.
		 return killTagWithAccess(password, 0, 0, 0, "00");
	 }
	 
	 /**
	  * 毁灭标签
	  */
	 @Override
	 public boolean killTagWithAccess(String kill_password,int killMBank,int killPAddr,int killDLength,String killMData){
		 	DebugLog.d("RFIDWithUHFNetworkAx", "killTag");
	        byte[] cmdBuf = commandFactory.buildKillTag(kill_password,killMBank,killPAddr,killDLength,killMData);
	        Response result = link.sendAndReceive(cmdBuf);
	        if (result == null)
	        {
	            return false;
	        }
	        return commandFactory.parseKillTag(result.data);
	 }

	 @Override
	 public synchronized boolean setEPCMode()
	    {
		 DebugLog.d("RFIDWithUHFNetworkAx", "setEPCMode");
	        byte[] cmdBuf = this.commandFactory.buildSetEpcMode();
	        Response result = this.link.sendAndReceive(cmdBuf);

	        if (result == null)
	        {
	            return false;
	        }

	        return this.commandFactory.parseSetEpcMode(result.data);
	   }
	 
	 @Override
	 public synchronized boolean setEPCAndTIDMode()
	 {
		 DebugLog.d("RFIDWithUHFNetworkAx", "setEPCAndTIDMode");
		    byte[] cmdBuf = this.commandFactory.buildSetEpcAndTidMode();
		    Response result = this.link.sendAndReceive(cmdBuf);

		    if (result == null)
		    {
		      return false;
		    }

		    return this.commandFactory.parseSetEpcAndTidMode(result.data);
		  }
		  

		  @Override
		  public synchronized boolean setEPCAndTIDUserMode(int word_addr, int word_len)
		  {
			  DebugLog.d("RFIDWithUHFNetworkAx", "setEPCAndTIDUserMode");
			  byte[] cmdBuf = this.commandFactory.buildSetEpcAndTidUserMode(word_addr,word_len);
			  Response result = this.link.sendAndReceive(cmdBuf);

			  if (result == null)
		    {
		      return false;
		    }
			  
		    return this.commandFactory.parseSetEpcAndTidUserMode(result.data);
		  }
		  
		  @Override
		  public synchronized int getFrequencyMode(){
			  DebugLog.d("RFIDWithUHFNetworkAx", "getFrequencyMode");
			  
			  byte[] cmdBuf = commandFactory.buildGetFrequencyMode();
			  
			  Response result = link.sendAndReceive(cmdBuf);

			  if (result == null){
			        // -1 marks a missing reply; otherwise the parsed byte is widened to int.
			        return -1;
			      }
				
	           byte err = commandFactory.parseGetFrequencyMode(result.data);
			  System.out.println("getFrequencyMode() err :" + err);
			  return err;
		  }
		  
		  @Override
		  public boolean setFrequencyMode(int freqMode){
			  DebugLog.d("RFIDWithUHFNetworkAx", "getFrequencyMode");

		      byte[] cmdBuf = commandFactory.buildSetFrequencyMode(freqMode);
		      Response result = link.sendAndReceive(cmdBuf);

		      if (result == null)
		      {
		        return false;
		      }

		      boolean ret = commandFactory.parseSetFrequencyMode(result.data);
		      System.out.println("setFrequencyMode() err :" + ret);
		      return ret;
		  }

		  /**
		   * Takes the next frame from the link's receive queue, or null when none is waiting;
		   * being synchronized on the reader, it waits while any synchronized command method runs.
		   */
		  public synchronized ReaderInfo pollTag()
		  {
		    Response result = this.link.receiveResponse();
		    if (result == null)
		        return null;
		    
		    return commandFactory.parseTagInfo(result.data);
		  }


		  @Override
		  public boolean isInventoryRunning() {
		    return this.inventoryRunning;
		  }
		
		@Override
		public ConnectionState getConnectionStatus(){
			 return this.link.getConnectionState();
		 }

		 @Override
		 public void setInventoryCallback(InventoryCallback cb){

			 // Read by the polling thread before each delivery, so it should be set before
			 // startInventory for a thread to be created.
			 this.inventoryCallback = cb;
		 }

		 @Override
		 public synchronized boolean startInventory(){
		        return startInventoryWithParams(0, 0, 6);
		 }
		  
		  @Override
		  public synchronized boolean stopInventory(){
			  // When not connected it returns true without sending anything and leaves
			  // inventoryRunning as it was.
			  if (getConnectionStatus() != ConnectionState.CONNECTED)
				    {
				      return true;
				    }
				    
				    DebugLog.d("RFIDWithUHFNetworkAx", "stopInventory() inventoryThread=" + this.inventoryThread);

				    byte[] cmdBuf = this.commandFactory.buildStopInventory();

				    // The send result is not checked, so a connected reader always gets true.
				    this.link.send(cmdBuf);

				    // The polling thread is not stopped here; with the flag false it keeps
				    // draining the queue but waits 200 ms instead of 10 ms after each empty poll.
				    this.inventoryRunning = false;

				    DebugLog.d("RFIDWithUHFNetworkAx", "stopInventory() end");

				    return true;
		  }

		  @Override
		  public synchronized boolean free(){
			  DebugLog.d("RFIDWithUHFNetworkAx", "free()");
			  // The flag drops first, then a 20 ms pause precedes the disconnect; an interrupt
			  // during the pause is ignored.
			  this.inventoryRunning = false;
			  try {
				  Thread.sleep(20L);
			  } catch (InterruptedException e) {}
			  this.link.disconnect();
			  stopInventoryThread();
			  this.initialized = false;
			  // Clearing the queue last leaves the next session with no frames from this one.
			  this.link.getReceiveQueue().clear();
			  return true;
		  }
			  
			  @Override
			  public boolean setGen2(Gen2Config gen2Config){
			      // Every Gen2Config field is read as int and narrowed to char for the builder.
			      int result = gen2Config.getResult();     
			      int length = gen2Config.getLength();     
			      int target = gen2Config.getTarget();
			      int action = gen2Config.getAction();    
			      int t = gen2Config.getT();
			      int q = gen2Config.getQ();
			      int startQ = gen2Config.getStartQ();
			      int minQ = gen2Config.getMinQ();
			      int maxQ = gen2Config.getMaxQ();
			      int dr = gen2Config.getDr();
			      int encoding = gen2Config.getCoding();
			      int pilot = gen2Config.getPilot();
			      int sel = gen2Config.getSel();
			      int session = gen2Config.getSession();
			    byte[] cmdBuf = this.commandFactory.buildSetGen2((char)result,(char)length,(char)target,(char)action,
			        (char)t,(char)q,(char)startQ,(char)minQ,(char)maxQ,(char)dr,(char)encoding,(char)pilot,
			        (char)sel,(char)session);

			    Response response = this.link.sendAndReceive(cmdBuf);

			    if (response == null)
			    {
			      return false;
			    }
			    return this.commandFactory.parseSetGen2(response.data);
			  }
			  
			  
			  @Override
			  public Gen2Config getGen2()
			  {
				  DebugLog.d("RFIDWithUHFNetworkAx", "getGen2");
			    byte[] cmdBuf = this.commandFactory.buildGetGen2();
			    Response result = this.link.sendAndReceive(cmdBuf);
			    if (result == null)
			    {
			      return null;
			    }
			    // Parsed settings bytes, or null when the reply cannot be parsed.
			    byte[] rData = this.commandFactory.parseGetGen2(result.data);

			    if (rData == null)
			    {
			      return null;
			    }
			    
			    	// The dump reads 16 bytes; indexes 14 and 15 are only printed and never copied
			    	// into the result.
			    	if(this.debugEnabled){
			    	String result2 = String.valueOf(rData[0]);
			    	String leng = String.valueOf(rData[1]);
			    	String target = String.valueOf(rData[2]);
			    	String action = String.valueOf(rData[3]);
			    	String t = String.valueOf(rData[4]);
			    	String q = String.valueOf(rData[5]);
			    	String startQ = String.valueOf(rData[6]);
			    	String minQ = String.valueOf(rData[7]);
			    	String maxQ = String.valueOf(rData[8]);
			    	String dr = String.valueOf(rData[9]);
			    	String encoding = String.valueOf(rData[10]);
			    	String pilot = String.valueOf(rData[11]);
			    	String sel = String.valueOf(rData[12]);
			    	String session = String.valueOf(rData[13]);
			    	String cg = String.valueOf(rData[14]);
			    	String linkFrequency = String.valueOf(rData[15]);

			    	System.out.println("result data[0]=" + result2 + 
					  	   "leng data[1]=" + leng + "target data[2]=" + target + ",action data[3]=" + action + ",t data[4]=" + t + 
						   ",q data[5]=" + q + ",startQ data[6]=" + startQ + ",minQ data[7]=" + minQ + ",maxQ data[8]=" + maxQ + 
						   ",dr data[9]=" + dr + ",coding data[10]=" + encoding + ", p data[11]=" + pilot + 
						   ",Sel data[12]=" + sel + ",Session data[13]=" + session + ",g data[14]=" + cg + ",linkFrequency data[15]=" + linkFrequency);}

			    // Only the first 14 converted values go into the returned config, in the same
			    // order as setGen2 sends them.
			    char[] rData2 = CommConstants.toCharArray(rData, rData.length);
			    
			    Gen2Config eConfig = new Gen2Config();
			    eConfig.setResult(rData2[0]);
			    eConfig.setLength(rData2[1]);
			    eConfig.setTarget(rData2[2]);
			    eConfig.setAction(rData2[3]);
			    eConfig.setT(rData2[4]);
			    eConfig.setQ(rData2[5]);
			    eConfig.setStartQ(rData2[6]);
			    eConfig.setMinQ(rData2[7]);
			    eConfig.setMaxQ(rData2[8]);
			    eConfig.setDr(rData2[9]);
			    eConfig.setCoding(rData2[10]);
			    eConfig.setPilot(rData2[11]);
			    eConfig.setSel(rData2[12]);
			    eConfig.setSession(rData2[13]);

			    return eConfig;
			  }
			  
			  @Override
			  public boolean setPower(Antenna ant, int ant_power)
			  {
				  	 DebugLog.d("RFIDWithUHFNetworkAx", "setPower");
			    if (ant == null){
			    	return false;
			    }
			    // Power is clamped to 1..30, so 35 is sent as 30 and 0 as 1.
			    if (ant_power > 30)
			    { 
			    	ant_power = 30;
			    }
			    else if (ant_power < 1)
			    {
			    	ant_power = 1;
			    }

			    byte[] cmdBuf = this.commandFactory.buildSetPower(ant.getValue(), ant_power);
			    Response response = this.link.sendAndReceive(cmdBuf);

			    if (response == null)
			    {
			      return false;
			    }
			    
			    boolean ret = this.commandFactory.parseSetPower(response.data);
			    System.out.println("setPower() err :" + ret);
			    return ret;
			  }
			  @Override
			  public List getAntennaPower(){
				  
				    byte[] cmdBuf = this.commandFactory.buildGetAntennaPower();
				    Response r = this.link.sendAndReceive(cmdBuf);

				    if (r == null)
				      return null;
				    // A null reply returns null; otherwise the parsed list is filtered in place.
				    List al = this.commandFactory.parseAntennaPower(r.data);
				    // Only antennas 1..4 are kept
				    for (int i = al.size() - 1; i >= 0; --i)
				    {
				    
				      // Walking from the end lets remove(i) drop an entry without shifting any
				      // entry still to be visited; values 2 and 6 leave only 2.
				      AntennaPower nPower = (AntennaPower)al.get(i);
				      Antenna pAntenna = nPower.getAntenna();
				      if (pAntenna.getValue() > 4)
				        al.remove(i);
				    }
				    return al;
				  }
			
			  @Override
			  public boolean init(Context context){
			       // An existing connection returns true even when context is null.
			       if (this.getConnectionStatus() == ConnectionState.CONNECTED){
			    	    Log.d("RFIDWithUHFNetworkAx", "already connected!");
			    	    return true;
			       }

			       if (context == null)
			         return false;
			       // A connect attempt happens only when host is set and non-empty and port is
			       // non-zero; otherwise false.
			       if (this.host != null && !this.host.isEmpty() && this.port != 0)
			       {
			    	   DebugLog.d("RFIDWithUHFNetworkAx", "init  host="+this.host  +"  port="+this.port);
			    	 boolean result = this.link.connect(this.host, this.port, true);
			        System.out.println("init end host=" + host + ", port=" + port + ">>result=" + result);
			         if (result)
			           return true;
			       }
					return false;
			  }
			  
			  @Override
			  public void setStateListener(ConnectionListener listener)
			  {
			    // The listener is stored in the field inherited from BaseReader, separate from the
			    // LinkStateListener set on the link in the constructor.
			    this.connectionListener = listener;
			  }

		 class InventoryThread extends Thread
		  {
		    /**
		     * Set by requestStop from another thread and checked once per loop pass.
		     */
		    boolean stopRequested = false;
		    Object lock = new Object();

		    InventoryThread()
		    {
		    }

		    /**
		     * The flag is set before notifyAll, so a thread woken from its wait sees it at the
		     * next loop check and exits.
		     */
		    public void requestStop()
		    {
		      this.stopRequested = true;
		      synchronized (this.lock) {
		        this.lock.notifyAll();
		      }
		    }

		    @Override
		    public void run() {
  		         DebugLog.d("RFIDWithUHFNetworkAx", "start InventoryThread!");
  		         // Loops until requestStop: each pass polls one frame, delivers it, or waits on
  		         // lock when the queue is empty.
  		         while (!this.stopRequested)
  		         {
  		           // pollTag locks the outer reader, so polling pauses while a synchronized
  		           // command method runs.
  		           ReaderInfo ri = pollTag();
  		           if (ri == null)
  		           {
  		             try {
  		               synchronized (this.lock)
  		               {
  		                 // The wait is 10 ms while inventory runs and 200 ms otherwise;
  		                 // requestStop's notifyAll cuts either short.
  		                 if (isInventoryRunning())
  		                   this.lock.wait(10L);
  		                 else
  		                   this.lock.wait(200L);
  		               }
  		             }
  		             catch (InterruptedException e)
  		             {
  		               // An interrupt is printed and the loop goes on; only stopRequested ends it.
  		               e.printStackTrace();
  		             }
  		           }
  		           else if (inventoryCallback != null)
  		           {

  		             // The callback runs on this thread, so a slow callback delays the next poll.
  		             inventoryCallback.onTagRead(ri);
  		           }
  		         }
  		         DebugLog.d("RFIDWithUHFNetworkAx", "end InventoryThread!");
		     
		    }
		  }
	}
