/*
 * Hosts the Cocos2d-x game view and gives it static entry points that open the dialer, the SMS
 * screen, the camera, a QR scanner, return the app to the background, make a UUID and list
 * contacts. Every static entry point reaches the activity through s_Instance, which onCreate sets,
 * so none may run before onCreate. A photo moves in two steps: gotoTakePhoto records a layer name
 * and starts the camera, which writes iDrawPhonetemp.jpg. onActivityResult then writes a
 * one-eighth-size copy to ralvaNix.jpg and passes that path to the native method matching the
 * layer name.
 */
package com.ralvaNix.vsang;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.go3k.utilities.ZYWebView;

public class ralvaNix extends Cocos2dxActivity 
{
	/**
	 * Points to the most recently created activity; the static entry points dereference it, so
	 * they act on that instance.
	 */
	private static ralvaNix s_Instance;
	/**
	 * Empty until gotoTakePhoto sets it, and the empty string matches no layer name in
	 * onActivityResult, so a photo taken with no type is dropped.
	 */
	private String m_strPhotoType;
	// 请求码
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;//camera 照相
	/**
	 * Request code 0 is only used for the scan; onActivityResult ignores it.
	 */
	private static final int REQUEST_CODE_SCAN_QRCODE = 0;//二维码扫描
	
    /**
     * Runs once when the class loads, so the library holding the native methods declared at the
     * end of this class is present before any of them is called.
     */
    static 
    {
        System.loadLibrary("cocos2dcpp");
    }
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_Instance = this;//传递静态变量
        //设置拍摄照片类型
        m_strPhotoType = "";
        ZYWebView.setActivity(this);
        
    }
    //创建GL视图：RGB565，无alpha，16位深度，8位模板缓冲
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0 , 16, 8);
		
		return glSurfaceView;
	}
    //处理拨打电话的方法
    public static Object gotoTelephone(String strTelNum)//拨打电话
    {
    	Log.d("ralvanix", strTelNum);
    	// The string is parsed as a whole URI, so it needs a scheme such as "tel:"; ACTION_DIAL
    	// only fills in the dialer and does not place the call.
    	Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse(strTelNum));   
    	s_Instance.startActivity(intent);  
    	return null;
    }
  //处理发短信的方法
    public static Object gotoSms(String strTelNum)//发送短信
    {
    	Log.d("ralvanix", strTelNum);
    	// As with dialing, the argument must be a full URI, for example with an "smsto:" prefix,
    	// for ACTION_SENDTO to find a messaging app.
    	Intent sendIntent = new Intent ( Intent.ACTION_SENDTO,Uri.parse(strTelNum));
    	s_Instance.startActivity(sendIntent);
    	
    	return null;
    }
    public static Object gotoIdrawBack()//跳转回手机主屏幕，注意不是调用finish结束activity
    {
    	Log.d("ralvanix", "gotoguolaile");
    	// With false, the task is moved back only if this activity is its root; the activity stays
    	// alive and its result is ignored.
    	s_Instance.moveTaskToBack(false);  
    	return null;
    }
    
	/**
	 * Writes a copy at one eighth of the width and height (a 3264x2448 photo becomes 408x306) to
	 * ralvaNix.jpg, replacing any earlier copy. Throws IOException if the photo cannot be decoded
	 * or the copy cannot be written.
	 */
	private void createMiniPhoto(String strFileName) throws IOException{
		//生成小相盘的照片
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Must be false so decodeFile returns pixel data instead of only filling in the image
		// size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 8;//图片宽高都为原来的八分之一
		 Bitmap bitMiniPhoto=BitmapFactory.decodeFile(strFileName, options);
		 // decodeFile returns null for a missing or undecodable file, which becomes an IOException
		 // here.
		 if(bitMiniPhoto == null){
			 throw new IOException("Cannot decode " + strFileName);
		 }
		 File file=new File(Environment.getExternalStorageDirectory()+"/ralvaNix.jpg"); 
		 if(!file.exists()){ 
			   file.createNewFile(); 
			 } 
			 FileOutputStream out=null; 
			  try{ 
			   out=new FileOutputStream(file); 
			   // Quality 100 is the highest JPEG setting; a false return from compress becomes an
			   // IOException so the caller dispatches nothing.
			   if(bitMiniPhoto.compress(CompressFormat.JPEG, 100, out)) 
			   {
				   out.flush(); 
			   } 
			   else
			   {
				   throw new IOException("Cannot write " + file);
			   }
			 }catch(FileNotFoundException e){
				 e.printStackTrace(); 
				 throw e;
			 }catch (IOException e) { 
			  e.printStackTrace(); 
			  throw e;
			 }finally{
			  if(out != null){
				  out.close();
			  }
			 }
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //继承于父类activity
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("super.onActivityResult", "super.onActivityResult");
        //拍照返回
        if(REQUEST_CODE_GETIMAGE_BYCAMERA == requestCode && resultCode == RESULT_OK)
        {      
            Log.v("ralvanix", "onActivityResult requestCode = "+requestCode + "; resultCode =  " + resultCode);
            // This is the file that gotoTakePhoto told the camera to write through EXTRA_OUTPUT.
            String strPhotoPath = Environment.getExternalStorageDirectory()+"/iDrawPhonetemp.jpg";
            try {
				createMiniPhoto(strPhotoPath);
			} catch (IOException e) {
				e.printStackTrace();
				// Without a reduced copy there is no photo to hand on.
				return;
			}
            // From here on the path refers to the reduced copy written by createMiniPhoto, not the
            // camera original.
            strPhotoPath = Environment.getExternalStorageDirectory()+"/ralvaNix.jpg";
        	  
            Log.d("idrawphonephoto", m_strPhotoType);
            // The match is exact and case-sensitive, and at most one native method receives the
            // path; a name matching none of the six leaves the photo unused.
            if(m_strPhotoType.equals("SampleFollowLayer"))
            {
            	gotoEditMaterial(strPhotoPath);
            }
            else if(m_strPhotoType.equals("MaterialLayer"))
            {
            	PhotoToMaterialLayer(strPhotoPath);
            }
            else if(m_strPhotoType.equals("PatternLayer"))
            {
            	PhotoToPatternLayer(strPhotoPath);
            }
            else if(m_strPhotoType.equals("HardwareLayer"))
            {
            	PhotoToHardwareLayer(strPhotoPath);
            }
            else if(m_strPhotoType.equals("BuySampleLayer"))
            {
            	Log.v("cocos2d-x", "BuySampleLayer");
            	PhotoToBuySampleLayer(strPhotoPath);
            }
            else if(m_strPhotoType.equals("CheckBoardLayer"))
            {
            	Log.v("cocos2d-x", "CheckBoardLayer");
            	PhotoToCheckBoardLayer(strPhotoPath);
            }

        } 
    }
	/**
	 * Column positions in PHONES_PROJECTION; they must stay in step with that array's order.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0; /* 联系人显示名称 */
	private static final int PHONES_NUMBER_INDEX = 1; /* 电话号码 */

	// 联系人的电话号码 获取通讯录信息，返回的封装了联系人的数据集合
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, // 0
			Phone.NUMBER,       // 1
			Phone.PHOTO_ID,     // 2
			Phone.CONTACT_ID};  // 3
	public static Object gotoTakePhoto(String strPhotoType)
	{
		Log.v("gotoTakePhoto","gotoTakePhoto");
        Intent intentC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
        // thumbnail in the result intent, so onActivityResult reads the file.
        intentC.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"iDrawPhonetemp.jpg"))); 
        // Stored before the camera starts so onActivityResult can read it; a second call before
        // the result arrives replaces the first type.
        s_Instance.m_strPhotoType = strPhotoType;
        s_Instance.startActivityForResult(intentC, REQUEST_CODE_GETIMAGE_BYCAMERA);
        return null;
	}
	public static Object gotoScaneQRcode(String strQrType)
	{
        //二维码扫面添加处理函数
		CaptureActivity.setQrType(strQrType);
	    // The QR type is handed over through the static setter above, not as an intent extra.
	    Intent openCameraIntent = new Intent(s_Instance,CaptureActivity.class); //显式Intent
	    s_Instance.startActivityForResult(openCameraIntent,REQUEST_CODE_SCAN_QRCODE);
		return null;	
	}
	public static String getUUID()
	{
	    // A random type-4 UUID in its 36-character hyphenated text form.
	    return UUID.randomUUID().toString();
	}
	public static String testContacts() throws Exception {
        // The query passes no projection or selection, so it returns every column of every
        // contact.
        Uri uri = Uri.parse("content://com.android.contacts/contacts"); 
        ContentResolver resolver = getContext().getContentResolver(); 
        Cursor cursor = resolver.query(uri, null, null, null, null); 
        String strResult = "";
        while (cursor.moveToNext()) 
        { 
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));//取得联系人ID 
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));//取得联系人名字 

                // Runs one phone query per contact, selecting rows by concatenating the contact id
                // into the selection.
                Cursor phone = resolver.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID+ "=" + id, null, null); //取得电话号码 
                // The entry is the name, a semicolon, then the numbers joined with no separator;
                // "Ann" with 123 and 456 gives "Ann;123456|".
                String strCell = name + ";";
                // Used only for logging: it holds the id, the name and each number followed by
                // "www".
                StringBuilder sb=new StringBuilder("contactid="+id+name);//创建构造字符串的对象sb 
                while (phone.moveToNext()) 
                { 
                	int phoneFieldColumnIndex =  phone.getColumnIndex(Phone.NUMBER);
                	String phoneNumber=phone.getString(phoneFieldColumnIndex); 
                	sb.append(phoneNumber+"www"); 
                	strCell += phoneNumber; 
                } 
                phone.close();
                strCell += "|"; 
                strResult += strCell;
                Log.i("cocos2d-x", sb.toString());
        }
        cursor.close();
        
      //得到手机SIM卡联系人信息
        // 获取Sim卡联系人 
        uri = Uri.parse("content://icc/adn"); 
        // This query may return null, which is treated as having no SIM entries.
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null , null,null); 
        if (phoneCursor != null) { 
                while (phoneCursor.moveToNext()) { 
                        //得到手机号码 
                        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX); 
                        //当手机号码为空的或者为空字段 跳过当前循环 
                        if (TextUtils.isEmpty(phoneNumber)) 
                                continue; 
                        //得到联系人名称 
                        String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX); 
                        //Sim卡中没有联系人头像 
                        String strCell = phoneNumber + ";" + contactName + "|";
                        strResult += strCell;
                } 
                phoneCursor.close();
        } 
        // The result is an empty string when neither source yields any entry.
        return strResult;
	}
    //调用编辑素材模块处理图片
    private static native void gotoEditMaterial(String strPhotoPath);
    private static native void PhotoToMaterialLayer(String strPhotoPath);
    private static native void PhotoToPatternLayer(String strPhotoPath);
    private static native void PhotoToHardwareLayer(String strPhotoPath);
    private static native void PhotoToBuySampleLayer(String strPhotoPath);
    private static native void PhotoToCheckBoardLayer(String strPhotoPath);
}
