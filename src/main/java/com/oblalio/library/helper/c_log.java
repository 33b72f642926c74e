package com.oblalio.library.helper;

import android.annotation.SuppressLint;

import com.oblalio.sdk.helper.FileHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class c_log 
{
	public static void log_write(String str_text)
	{
		// Each call appends one line, prefixed with the local time, to log.a.txt in the log
		// directory. I/O errors are ignored, and the writer is closed even if a write fails.
		String str_log_file = FileHelper.getAppDirForLog()+"log.a.txt";
		
        try 
        {	
            FileWriter fw = new FileWriter(str_log_file, true);
            try
            {
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
                String str_text_ex = "[ "+ time.format(new Date())+" ] "+str_text+"\r\n";
                fw.write( str_text_ex );
                fw.flush();
            }
            finally
            {
                fw.close();
            }
        } 
        catch (IOException e) 
        {
        }
	} 
}
