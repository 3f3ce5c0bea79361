/*
 * Screen where the user writes a comment on a diary entry, can attach a picked image or any file,
 * and sends the comment to the server, then returns to MainActivity showing the diary category.
 * onCreate takes the credentials, the ids and the diary nid from the launching intent, and the
 * student name from shared preferences. Tapping Post checks for text and connectivity.
 * sendUploadDataToServer then builds the postcomment URL with everything as query parameters and
 * picks one of three paths: a Volley multipart upload of the bitmap, an AsyncTask multipart upload
 * of attachment_filePath, or an HttpConnectionPost with an empty attachment. The attachment dialog
 * sets the isImageClick and isFileClick flags, and onActivityResult later fills bitmap or
 * attachment_filePath, so picking must finish before Post is tapped.
 */
package com.brirovo.SesameStreet;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is used for posting a comment on a diary
 */

public class PostCommentActivity extends CordovaActivity {

    Button postDiary, attachment;
    EditText diary_body;
    Spinner spinner;
    Bitmap bitmap;
    /**
     * These are static, so they outlive the activity instance; onCreate overwrites them from each
     * new launching intent, and the upload callbacks and FileUploadTask read them.
     */
    static String username, userpwd, uid, student_nid, diary_nid;
    ProgressDialog pDialog;
    String diary_post_url;
    private Uri filePath;
    String msg;
    static String student_name;
    TextView textFile;
    /**
     * At most one is true after a choice in the attachment dialog; both stay false when nothing
     * was chosen.
     */
    boolean isImageClick=false,isFileClick=false;

    /**
     * Request codes that tell onActivityResult whether the result came from the image picker or
     * from the file chooser.
     */
    private int PICK_PDF_REQUEST = 2;
    private final int IMG_REQUEST = 1;
    /**
     * Filled in onActivityResult; it is reset to empty when a picked file is too large, and
     * doFileUpload uploads whatever it holds.
     */
    String attachment_filePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_diary);
        attachment = findViewById(R.id.bt_attachment);
        textFile = findViewById(R.id.text_file);
        spinner = findViewById(R.id.spinner1);
        postDiary = findViewById(R.id.diary_post);
        postDiary.setText("Post");
        diary_body = findViewById(R.id.discription);
        diary_body.setCursorVisible(true);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        userpwd = intent.getStringExtra("userpwd");
        uid = intent.getStringExtra("uid");
        student_nid = intent.getStringExtra("student_nid");
        diary_nid = intent.getStringExtra("diary_nid");

        SharedPreferences shared = this.getApplicationContext().getSharedPreferences("CoolgSharedPreferences", MODE_PRIVATE);
        shared.edit().apply();
        // Falls back to an empty string when no name was saved; it is passed back to MainActivity
        // as both child_name and studentName.
        student_name = shared.getString("student_name", "");

        Log.e("nativeFeePayment 123===", username + "===" + uid + "===" + student_name);
        // One dialog is shared by the image upload and the file upload. Because it cannot be
        // cancelled, it blocks the screen until the upload callback dismisses it.
        pDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices are matched by their label text below, so renaming an option means
                // changing both places.
                final CharSequence[] options = {"Choose Image", "Choose Files", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(PostCommentActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Add Files!");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Choose Image")) {
                            isImageClick = true;
                            isFileClick = false;
                            // The image is returned under IMG_REQUEST, and onActivityResult
                            // decodes it into bitmap.
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, IMG_REQUEST);
                            dialog.dismiss();
                        } else if (options[item].equals("Choose Files")) {
                            isFileClick = true;
                            isImageClick = false;
                            Intent intent = new Intent();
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

                // Only an empty body is rejected; text made only of spaces passes and is sent.
                if (diary_body.getText().toString().isEmpty()) {
                    Toast.makeText(PostCommentActivity.this, "Please Write in Diary", Toast.LENGTH_LONG).show();
                } else {
                    if (isOnline()) {
                        sendUploadDataToServer();
                    } else {
                        Toast.makeText(getApplicationContext(), "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * A null NetworkInfo means there is no active network; a network that is still connecting
     * counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * This method is first time call when we click on Post Button.
     * This method is used for the check whether the image is there or not.
     * If the image is there, then call another method.
     */

    private void sendUploadDataToServer() {
        Log.d("teacher_post_url",diary_body.getText().toString());
        // The comment and the credentials travel as query parameters, for example uid "12" and
        // student_nid "34" give
        // ".../postcomment/12/34?username=...&password=...&comment_body=...&nid=...". Uri.encode
        // escapes the user-typed values; diary_nid is appended as is.
        String teacher_post_url = Cons.COMMUNITY_URL_FEE + "postcomment/"
                + uid + "/"
                + student_nid + "?username="
                + Uri.encode(username) + "&password="
                + Uri.encode(userpwd) + "&comment_body="
                + Uri.encode(diary_body.getText().toString()) + "&nid="+diary_nid;
        // An image upload needs a decoded bitmap. If the image was chosen but decoding failed,
        // isFileClick is false and the comment goes out through the text-only path.
        if (isImageClick && bitmap != null)
            diaryPostWithImage(teacher_post_url, bitmap);
        else if (isFileClick)
            new FileUploadTask().execute();
        else if (!isImageClick || !isFileClick)
            diaryPostWithOutImage(teacher_post_url);
    }

    /**
     * This method have the logic of Post without the image so make the Http post call
     * with an empty attachment
     */
    private void diaryPostWithOutImage(String teacher_post_url) {
        // Only the text-only path uses this connection class; its JSON body carries an empty
        // attachment.
        HttpConnectionPost httpConnectionReq = new HttpConnectionPost(postJson(), new HttpCallBack() {
            @Override
            public void preExecute() {

            }

            @Override
            public void postExecute(String result) {
                Log.e("Response 196", "response===" + result);
                try {
                    // A null result becomes "", which JSONObject rejects with JSONException. That
                    // case, and a missing status key, fall through to the failure toast below.
                    JSONObject json_object = new JSONObject(result == null ? "" : result);
                    String status = json_object.getString("status");
                    Log.e("Response", "status===" + status);
                    // Success means a status field equal to "success", ignoring case; any other
                    // status shows the failure toast.
                    if (status.equalsIgnoreCase("success")) {
                        // finish() after starting MainActivity keeps this screen off the back
                        // stack, so Back does not return to the posted form.
                        Intent intent = new Intent(PostCommentActivity.this, MainActivity.class);
                        intent.putExtra("category", "diary");
                        intent.putExtra("child_name", student_name);
                        intent.putExtra("child_nid", student_nid);
                        intent.putExtra("studentName", student_name);
                        startActivity(intent);
                        finish();
                        Toast.makeText(getApplicationContext(), "Comment has been Posted!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "Comment could not be posted!", Toast.LENGTH_SHORT).show();
            }
        }, teacher_post_url);
        httpConnectionReq.execute();
    }

    /**
     * Builds the body for the text-only post: a single "attachment" key with an empty value.
     */
    private JSONObject postJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attachment", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void diaryPostWithImage(String teacher_post_url, final Bitmap bitmap) {
        // This quality-100 compression only measures and logs a size; the bytes actually sent come
        // from getFileDataFromDrawable at quality 25.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        long imageBytesLength = byteArrayOutputStream.toByteArray().length;
        Log.d("Response===278", "imageBytes.length===" + imageBytesLength);
        pDialog.show();

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest
                (Request.Method.POST, teacher_post_url, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            pDialog.dismiss();
                            // Any response body that parses as JSON counts as a successful post,
                            // with no status check. A non-JSON body only dismisses the dialog and
                            // logs the exception, leaving the user on this screen.
                            JSONObject obj = new JSONObject(new String(response.data));
                            Log.d("bavjnan 269", obj.toString());

                            Intent intent = new Intent(PostCommentActivity.this, MainActivity.class);
                            intent.putExtra("category", "diary");
                            intent.putExtra("child_name", student_name);
                            intent.putExtra("child_nid", student_nid);
                            intent.putExtra("studentName", student_name);
                            startActivity(intent);
                            finish();
                            Toast.makeText(getApplicationContext(), "Comment has been Posted!", Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.d("bavjnan 281", error.toString());
                        // A timeout is recognised by a missing network response together with a
                        // TimeoutError; every other failure gets the generic message.
                        if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
                            // says timeout.
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getApplicationContext(), "Comment could not be posted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                        Log.d("Response===", "response===" + String.valueOf(bitmap));
                        Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                        long imagename = System.currentTimeMillis();
                        params.put("attachment", new DataPart(imagename + ".jpg", getFileDataFromDrawable(bitmap)));

                        return params;
                    }
                };
        Log.d("Response===338", "imageBytes.length===" + imageBytesLength);
        volleyMultipartRequest.setShouldCache(false);
        // The timeout is 600000 ms, which is ten minutes, with zero retries, so a failed upload is
        // not sent again.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(600000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Log.d("Response===343", "imageBytes.length===" + imageBytesLength);
        // The request goes onto the app-wide queue; Volley delivers both listeners on the main
        // thread, where the dialog and toasts are touched.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(volleyMultipartRequest);
        Log.d("Response===362", "imageBytes.length===" + imageBytesLength);
    }

    /**
     * Re-encodes the whole bitmap as JPEG at quality 25 on every call and returns the bytes
     * written.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        Log.d("Response===", "imageBytes.length===" + imageBytes.length);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves bitmap and the flags as they were.
        if (requestCode == IMG_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            try {
                //getting the image Uri
                Uri imageUri = data.getData();
                // The DATA column holds a file-system path; in this branch it is used only to show
                // the file name, because the image upload sends the bitmap.
                String[] columns = {MediaStore.Images.Media.DATA};

                Cursor cursor = getApplicationContext().getContentResolver().query(imageUri,
                        columns, null, null, null);
                // A null cursor, or a null uri from getData(), ends in the NullPointerException
                // caught at the bottom, and the image is not shown.
                cursor.moveToFirst();
                try {
                    //getting bitmap object from uri
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), imageUri);
                    attachment_filePath = cursor.getString(cursor.getColumnIndex(columns[0]));

                    //showing the selected file name
                    Log.d("fatherpicturePath", attachment_filePath);
                    Log.d("fatherpicturePath384==", bitmap.toString());
                    // Only the last path segment is shown, for example ".../DCIM/IMG_1.jpg" shows
                    // "IMG_1.jpg".
                    String fileName = new File(attachment_filePath).getName();
                    textFile.setText(fileName);
                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    cursor.close();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_PDF_REQUEST && resultCode == Activity.RESULT_OK && data != null){
            try {
                filePath = data.getData();
                Log.d("hbciw", "" + filePath);
                attachment_filePath = FilePath.getPath(getApplicationContext(), filePath);
                Log.d("pathjfe", attachment_filePath);
                if (filePath.toString().startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getApplicationContext().getContentResolver().query(filePath, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("displaypdfName", displayName);
                            String filesize = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                            Log.d("pathjfe ==435", "pdf file" + displayName);
                            Log.d("pathjfe ==435", "pdf file===" + filesize);
                            // Integer division truncates: 6291455 bytes gives 5 and is accepted,
                            // while 6291456 bytes gives 6 and is rejected. A null SIZE makes
                            // parseLong throw NumberFormatException, which is an
                            // IllegalArgumentException and is caught below.
                            long fileSizeInMB = Long.parseLong(filesize) / 1024 / 1024;
                            Log.d("pathjfe ==435", "pdf file===6fileSizeInMB===" + fileSizeInMB);
                            if (fileSizeInMB < 6) {
                                textFile.setText(displayName);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.filesize), Toast.LENGTH_SHORT).show();
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        PostCommentActivity.this, R.style.AppCompatAlertDialogStyle).create();
                                alertDialog.setTitle("Alert!");
                                alertDialog.setMessage("File size is too large.Please select up to 5MB file");
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.hide();
                                    }
                                });
                                alertDialog.show();
                                // Clearing the path means the oversized file is not uploaded, but
                                // isFileClick stays true, so Post still takes the file-upload
                                // path.
                                attachment_filePath = "";
                                textFile.setText("File size is too large.Please select up to 5MB file");
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                Log.d("getmesspdff", ex.getMessage());
            }
        }
    }

    //Sending uploaded files data to the server

    private void doFileUpload(String url_string) {
        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(url_string, "UTF-8");
            File path = new File(attachment_filePath);
            Log.d("Response 472===", "doFileUpload===" + path);
            multipart.addFilePart("attachment", path);
            List<String> response = multipart.finish();
            String server_response_string = TextUtils.join("\n", response);
            try {
                JSONObject json_obj = new JSONObject(server_response_string);
                // A response with a "message" key counts as success whatever that key holds; msg
                // stays as it was on an IOException or a JSONException.
                msg = json_obj.getString("message");
                Log.d("Response 217===", "doFileUpload===" + server_response_string);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (String line : response) {
                System.out.println(line);
                Log.d("Response 487===", "doFileUpload===" + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Response 491===", "doFileUpload===" + e.getMessage());

        }

    }


    @Override
    public void onBackPressed() {
        // super finishes this activity; MainActivity is then opened on the diary category with the
        // same extras that a successful post uses.
        super.onBackPressed();
        Log.e("Back Press","Click");
        Intent intent = new Intent(PostCommentActivity.this, MainActivity.class);
        intent.putExtra("category", "diary");
        intent.putExtra("child_name", student_name);
        intent.putExtra("child_nid", student_nid);
        intent.putExtra("studentName", student_name);
        startActivity(intent);
        finish();
    }

//For Uploading Files like pdf,zip,image

    private class FileUploadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pDialog.show();
        }

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(Void... voids) {
            // Rebuilds the same URL that sendUploadDataToServer builds, reading the comment text
            // at the moment the task runs.
            String teacher_post_url = Cons.COMMUNITY_URL_FEE + "postcomment/"
                    + uid + "/"
                    + student_nid + "?username="
                    + Uri.encode(username) + "&password="
                    + Uri.encode(userpwd) + "&comment_body="
                    + Uri.encode(diary_body.getText().toString()) + "&nid="+diary_nid;
            Log.d("teacher_post_url",diary_body.getText().toString());
            doFileUpload(teacher_post_url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // A null msg means no parseable "message" came back, so the user stays on the form
            // with a failure toast.
            if (msg == null) {
                Toast.makeText(getApplicationContext(), "Comment could not be posted!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(PostCommentActivity.this, MainActivity.class);
            intent.putExtra("category", "diary");
            intent.putExtra("child_name", student_name);
            intent.putExtra("child_nid", student_nid);
            intent.putExtra("studentName", student_name);
            startActivity(intent);
            finish();
            Toast.makeText(getApplicationContext(), "Comment has been Posted!", Toast.LENGTH_SHORT).show();

        }
    }

}
