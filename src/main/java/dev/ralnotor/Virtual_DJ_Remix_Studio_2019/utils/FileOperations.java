/*
 * Three text-file helpers that work on file system paths. write replaces a file's content, read
 * returns the whole text with a newline after each line, and getFileFromStorage returns only the
 * non-blank lines. Each method works on its own, with no shared state. On failure each one prints
 * the stack trace and signals through its return value: false, null or an empty string.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileOperations {

    public Boolean write(String fname, String fcontent) {
        try {
            // Create file
            File file = new File(fname);
            // If file does not exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter without append mode truncates the file, so existing content is replaced
            // rather than added to, and the platform default charset is used.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(fcontent);
            } finally {
                // Closing in finally flushes the buffer and releases the file even if write
                // throws; that IOException still reaches the catch below and yields false.
                bw.close();
            }
            Log.d("Suceess", "Sucess");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Also reached when the parent directory does not exist, because createNewFile then
            // throws.
            return false;
        }
    }

    public String read(String fname) {
        BufferedReader br = null;
        String response = null;
        try {
            StringBuffer output = new StringBuffer();
            br = new BufferedReader(new FileReader(fname));
            String line = "";
            while ((line = br.readLine()) != null) {
                // A newline is added after every line, including the last one, so a file holding
                // lines "a" and "b" reads back as "a\nb\n".
                output.append(line + "\n");
            }
            response = output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null means the file could not be opened or read, while an empty file gives an empty
        // string.
        return response;
    }

    public String getFileFromStorage(String path) {
        String data = "";
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(new FileInputStream(path));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            // Keep only non-blank lines, joined with CRLF
            while ((line = bufReader.readLine()) != null) {
                if (!line.trim().equals("")) {
                    // For example, the lines "x", "   " and "y" give "x\r\ny\r\n", with the blank
                    // middle line dropped.
                    data += line + "\r\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing file, returns an empty string, which looks the same
            // as a file with no non-blank lines.
            data = "";
        } finally {
            try {
                if (inputReader != null) inputReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
