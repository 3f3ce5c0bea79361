/*
 * Lets a user write a diary entry, pick a category and optionally attach an image or a file, then
 * posts it to a server URL built from intent extras. The attachment dialog sets isImageClick or
 * isFileClick and launches a picker. onActivityResult then stores the decoded bitmap or the file
 * path and shows its name in textFile. When the user posts, sendUploadDataToServer picks one of
 * three routes from those flags: a Volley multipart request carrying the image, a background
 * FileUploadTask that sends the file, or a plain post with an empty attachment. Each route shows
 * pDialog while working and, on success, starts MainActivity on the diary category and finishes
 * this activity.
 */
package com.brirovo.SesameStreet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.brirovo.SesameStreet.httpconnection.Cons;
import com.brirovo.SesameStreet.httpconnection.HttpCallBack;
import com.brirovo.SesameStreet.httpconnection.HttpConnectionPost;
import com.brirovo.SesameStreet.httpconnection.MySingleton;
import com.brirovo.SesameStreet.util.FilePath;
import com.brirovo.SesameStreet.util.MultipartUtility;
import com.brirovo.SesameStreet.util.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteDiaryActivity extends CordovaActivity {


    /**
     * Category labels for the spinner; the selected label's text is sent, URL-encoded, as
     * diary_classification.
     */
    String[] spinnerValue = {
            "Academics",
            "Transport",
            "Accounts",
            "Misc",
            "Gen",
            "Leave Application"
    };

    TextView textFile;
    Button attachment,postDiary;
    String msg;
    EditText diary_body;
    Spinner spinner;
    ProgressDialog pDialog;
    /**
     * Set by the attachment dialog to record which picker was chosen last; choosing one option
     * clears the other flag.
     */
    boolean isImageClick=false;
    /**
     * Image decoded from the gallery pick; sendUploadDataToServer takes the image route only while
     * this is non-null.
     */
    Bitmap bitmap;
    boolean isFileClick=false;
    private Uri filePath;
    /**
     * Request codes that let onActivityResult tell the file picker (2) from the image picker (1).
     */
    private int PICK_PDF_REQUEST = 2;
    private final int IMG_REQUEST = 1;
    /**
     * Path of the chosen attachment, which doFileUpload opens; it is reset to empty when a picked
     * file is too large.
     */
    String attachment_filePath = "";
    String diary_post_url;

    /**
     * Static, so the values from the latest onCreate are shared by every instance and reused by
     * the URL builders and by the intents back to MainActivity.
     */
    static String uid;
    static String username;
    static String userpwd;
    static String student_nid;
    static String student_name;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_diary);
        attachment = findViewById(R.id.bt_attachment);
        textFile = findViewById(R.id.text_file);
        spinner = findViewById(R.id.spinner1);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerValue));
        postDiary = findViewById(R.id.diary_post);
        diary_body = findViewById(R.id.discription);
        diary_body.setCursorVisible(true);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        userpwd = intent.getStringExtra("userpwd");
        uid = intent.getStringExtra("uid");
        student_nid = intent.getStringExtra("student_nid");
        student_name = intent.getStringExtra("student_name");

        // Stores the child's name in private preferences; apply writes in the background without
        // blocking onCreate.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("CoolgSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("student_name", student_name);
        editor.apply();

        // One non-cancellable dialog is shared by all three upload routes, shown before each
        // request and dismissed when its result arrives.
        pDialog = new ProgressDialog(WriteDiaryActivity.this, R.style.AppCompatAlertDialogStyle);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);


        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = {"Choose Image", "Choose Files", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Add Files!");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Choices are matched by their label text, so renaming an option in the
                        // array must be mirrored in these comparisons.
                        if (options[item].equals("Choose Image")) {
                            isImageClick = true;
                            isFileClick = false;
                            // ACTION_PICK on external image media returns a content URI, which
                            // onActivityResult resolves under IMG_REQUEST into a bitmap and a
                            // path.
                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, IMG_REQUEST);

                            dialog.dismiss();
                        } else if (options[item].equals("Choose Files")) {
                            isFileClick = true;
                            isImageClick = false;
                            Intent intent = new Intent();
                            // Any MIME type is accepted here; the size limit is checked only after
                            // the pick, in onActivityResult.
                            intent.setType("*/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Pdf"), PICK_PDF_REQUEST);
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        postDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty body blocks posting; otherwise the connectivity check decides between
                // uploading and showing a warning toast.
                if (diary_body.getText().toString().isEmpty()) {
                    Toast.makeText(WriteDiaryActivity.this, "Please Write in Diary", Toast.LENGTH_LONG).show();
                } else { if (isOnline()) {
                    sendUploadDataToServer();
                } else {
                    Toast.makeText(getApplicationContext(), "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network counts as online while it is still connecting; with no active network the info
        // is null, so the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // Encodes a value for use as a URL query parameter.
    private static String encodeParam(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback that returns
            // the raw value does not run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void sendUploadDataToServer() {
        // Each parameter is encoded separately, so a body such as "a&b c" travels as a%26b+c and
        // cannot split into extra query fields.
        String teacher_post_url = Cons.COMMUNITY_URL_FEE + "post_diary/" + uid + "/" + student_nid + "?username=" + encodeParam(username) + "&password=" + encodeParam(userpwd) + "&diary_post=" + encodeParam(diary_body.getText().toString()) + "&diary_classification=" + encodeParam(spinner.getSelectedItem().toString());
        Log.d("teacher_post_url", diary_body.getText().toString());
        // The image route also needs a decoded bitmap, so an image choice without one falls
        // through to the plain post; the file route runs whenever the file option was the last one
        // chosen.
        if (isImageClick == true && bitmap != null) {
            diaryPostWithImage(teacher_post_url, bitmap);
        } else if (isFileClick == true) {
            // The file upload runs on a background thread because doFileUpload waits synchronously
            // for the server reply.
            new FileUploadTask().execute();
        } else {
            diaryPostWithOutImage(teacher_post_url);
        }
    }

    private void diaryPostWithOutImage(String diary_post_url) {
        // The URL always contains '?' from the username parameter, so the substring logs only the
        // path before the query.
        Log.e("Response", "response===" + diary_post_url.substring(0, diary_post_url.indexOf('?')));
        // The request body is the JSON from postJson; the text fields travel in the URL query.
        HttpConnectionPost httpConnectionReq = new HttpConnectionPost(postJson(), new HttpCallBack() {
            @Override
            public void preExecute() {
                pDialog.show();
            }

            @Override
            public void postExecute(String response) {
                Log.e("Response 196", "response===" + response);
                pDialog.dismiss();
                try {
                    // Success needs a JSON reply whose status equals "success" ignoring case, e.g.
                    // {"status":"SUCCESS"}. A null reply becomes "", which fails to parse, and a
                    // missing status also throws, so both reach the failure toast below.
                    if (new JSONObject(response == null ? "" : response).getString("status").equalsIgnoreCase("success")) {
                        Intent intent = new Intent(WriteDiaryActivity.this, MainActivity.class);
                        intent.putExtra("category", "diary");
                        intent.putExtra("child_name", student_name);
                        intent.putExtra("child_nid", student_nid);
                        startActivity(intent);
                        finish();
                        // The toast uses the application context, so it still shows after finish.
                        Toast.makeText(getApplicationContext(), "Diary has been Posted!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "Diary could not be posted!", Toast.LENGTH_SHORT).show();
            }
        }, diary_post_url);
        httpConnectionReq.execute();
    }

    private JSONObject postJson() {
        JSONObject obj = new JSONObject();
        try {
            // The attachment key is sent empty to mark a post without a file.
            obj.put("attachment", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private void diaryPostWithImage(String diary_post_url, Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] imageBytes = bos.toByteArray();
        long imageBytesLength = imageBytes.length;
        Log.d("Response===278",  "imageBytes.length===" + imageBytesLength);
        //our custom volley request
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, diary_post_url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            pDialog.dismiss();
                            // Any successful response whose body parses as JSON counts as posted,
                            // and the status field is not checked here. A body that is not JSON
                            // goes to the catch, so no navigation happens and no toast appears.
                            Log.d("Response===290","Response===" + new JSONObject(new String(response.data)).toString());
                            Intent intent = new Intent(WriteDiaryActivity.this, MainActivity.class);
                            intent.putExtra("category", "diary");
                            intent.putExtra("child_name", student_name);
                            intent.putExtra("child_nid", student_nid);
                            startActivity(intent);
                            finish();
                            Toast.makeText(getApplicationContext(), "Diary has been Posted!", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.d("bavjnan 281", error.toString());
                        // Only a timeout with no server response gets its own message; every other
                        // failure, including HTTP error codes, shows the generic one.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        Toast.makeText(getApplicationContext(), "Diary could not be posted!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, DataPart> getByteData() {
                Log.d("Response===", "response===" + String.valueOf(bitmap));
                Map<String, DataPart> params = new HashMap<>();
                // The part is named <millis>.jpg from the current time, so repeated uploads get
                // distinct names.
                long imagename = System.currentTimeMillis();
                // The bytes come from getFileDataFromDrawable at JPEG quality 25, computed when
                // Volley asks for the request body.
                params.put("attachment", new DataPart(imagename + ".jpg", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        Log.d("Response===338", "imageBytes.length===" + imageBytesLength);
        volleyMultipartRequest.setShouldCache(false);
        // 600000 ms gives the request a 10-minute timeout, and 0 retries means a single attempt,
        // so a slow upload is never sent twice.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Log.d("Response===343","imageBytes.length===" + imageBytesLength);
        // The request is added to the app's shared request queue; this method returns before the
        // upload finishes.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(volleyMultipartRequest);
        Log.d("Response===362", "imageBytes.length===" + imageBytesLength);
    }

    private byte[] getFileDataFromDrawable(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 25 trades image detail for a much smaller upload than full quality would give.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);

        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        Log.d("Response===","imageBytes.length===" + imageBytes.length);
        return byteArrayOutputStream.toByteArray();
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code; a cancelled picker does not return RESULT_OK and is
        // ignored.
        if (requestCode == IMG_REQUEST && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImageUri = data.getData();
                // The DATA column supplies a file-system path, used here only to show the file
                // name in textFile.
                String[] projection = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getApplicationContext().getContentResolver().query(selectedImageUri, projection, null, null,
                        null);
                // A null URI or cursor throws NullPointerException here, before the bitmap is
                // replaced; the outer catch absorbs it, so the earlier selection stays.
                cursor.moveToFirst();
                try {
                    // The bitmap is decoded from the URI itself, separately from the path lookup.
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    attachment_filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    Log.d("fatherpicturePath", attachment_filePath);
                    Log.d("fatherpicturePath384==", bitmap.toString());
                    File file = new File(attachment_filePath);
                    String filename = file.getName();
                    textFile.setText(filename);
                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    // Closes the cursor whether decoding succeeded or failed.
                    cursor.close();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_PDF_REQUEST && resultCode == RESULT_OK && null != data) {

            try {
                filePath = data.getData();
                Log.d("pathjfe 424", "" + filePath);
                // doFileUpload later opens this path.
                attachment_filePath = FilePath.getPath(getApplicationContext(), filePath);
                Log.d("pathjfe ==426", attachment_filePath);

                String path = filePath.toString();
                Log.d("pathjfe ==435",  "pdf size==" + data + "file_size=====" + attachment_filePath.getBytes());
                // Only content URIs get the name and size check; for other schemes the path is
                // kept and textFile is left unchanged.
                if (path.startsWith("content://")) {
                    Cursor returnCursor = null;
                    try {
                        returnCursor = getApplicationContext().getContentResolver().query(filePath, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            String mFileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            // If the provider reports no size, Long.parseLong(null) throws
                            // NumberFormatException, a subclass of IllegalArgumentException, so
                            // the outer catch ends handling.
                            String mFileSize = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                            Log.d("pathjfe ==435", "pdf file" + mFileName);
                            Log.d("pathjfe ==435", "pdf file===" + mFileSize);
                            // Integer division rounds down to whole MiB. For example, 5,500,000
                            // bytes gives 5 and is accepted, while 6,291,456 bytes (exactly 6 MiB)
                            // gives 6 and is rejected, so the largest accepted size is 6,291,455
                            // bytes.
                            long fileSizeInMB = Long.parseLong(mFileSize) / (1024 * 1024);
                            Log.d("pathjfe ==435", "pdf file===6fileSizeInMB===" + fileSizeInMB);
                            if (fileSizeInMB < 6) {
                                textFile.setText(mFileName);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.filesize), Toast.LENGTH_SHORT).show();
                                AlertDialog alertDialog = new AlertDialog.Builder(WriteDiaryActivity.this, R.style.AppCompatAlertDialogStyle).create();
                                alertDialog.setTitle("Alert!");
                                alertDialog.setMessage("File size is too large.Please select up to 5MB file");
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.hide();
                                    }
                                });
                                alertDialog.show();
                                // Clearing the path discards the rejected file so it is not
                                // uploaded.
                                attachment_filePath = "";
                                textFile.setText("File size is too large.Please select up to 5MB file");
                            }
                        }
                    } finally {
                        if (returnCursor != null) {
                            returnCursor.close();
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.d("getmesspdff", e.getMessage());
            }
        }
    }


    /**
     * Runs on the FileUploadTask background thread. It sends the file as the attachment part and
     * keeps the reply's message in msg for onPostExecute.
     */
    private void doFileUpload(String teacher_post_url) {
        try {
            MultipartUtility multipart = new MultipartUtility(teacher_post_url, "UTF-8");
            File file = new File(attachment_filePath);
            Log.d("Response 472===", "doFileUpload===" + file);
            multipart.addFilePart("attachment", file);
            List<String> response = multipart.finish(); //response from server.
            // The reply arrives as lines, which are joined back with newlines so a multi-line JSON
            // document parses as one.
            String responseString = TextUtils.join("\n", response);

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // msg is set only when the reply is JSON with a message key; otherwise it keeps
                // the value it had.
                msg = jsonObject.getString("message");
                Log.d("Response 217===", "doFileUpload===" + responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (String line : response) {
                System.out.println(line);
                Log.d("Response 487===", "doFileUpload===" + line);
            }
        } catch (IOException ex) {
            // I/O failures are logged and leave msg as it was, so onPostExecute decides from its
            // current value.
            ex.printStackTrace();
            Log.d("Response 491===", "doFileUpload===" + ex.getMessage());
        }
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is reopened on the diary category for the
        // same child, matching the success paths.
        super.onBackPressed();
        Log.e("Back Press", "Click");
        Intent intent = new Intent(WriteDiaryActivity.this,MainActivity.class);
        intent.putExtra("category","diary");
        intent.putExtra("child_name",student_name);
        intent.putExtra("child_nid",student_nid);
        startActivity(intent);
        finish();
    }

    /**
     * Moves the multipart file upload off the main thread and turns its result into the same
     * navigation and toasts as the other routes.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            pDialog.show();
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... params) {
            // Rebuilds the same URL as sendUploadDataToServer from the current view contents.
            String teacher_post_url = Cons.COMMUNITY_URL_FEE + "post_diary/" + uid + "/" + student_nid + "?username=" + encodeParam(username) +
                    "&password=" + encodeParam(userpwd) + "&diary_post=" + encodeParam(diary_body.getText().toString()) + "&diary_classification=" + encodeParam(spinner.getSelectedItem().toString());
            Log.d("teacher_post_url", teacher_post_url.substring(0, teacher_post_url.indexOf('?')));
            Log.d("teacher_post_url", diary_body.getText().toString());

            doFileUpload(teacher_post_url);
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            pDialog.dismiss();
            // A null msg means no parsable reply was received and is reported as a failure; any
            // non-null message counts as success, whatever its text.
            if (msg == null) {
                Toast.makeText(getApplicationContext(), "Diary could not be posted!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(WriteDiaryActivity.this,MainActivity.class);
            intent.putExtra("category","diary");
            intent.putExtra("child_name",student_name);
            intent.putExtra("child_nid",student_nid);
            startActivity(intent);
                    finish();
            Toast.makeText(getApplicationContext(), "Diary has been Posted!", Toast.LENGTH_SHORT).show();
        }
    }
}
