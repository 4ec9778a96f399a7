/*
 * Lists the comments for the shop uid given in the intent and lets the signed-in author edit or
 * delete their own comments. onCreate builds the list, the empty/error layout and the adapter,
 * then calls getCommentList. cmtListCallBack parses the reply into listitems and refreshes the
 * adapter. Each row's delete and edit buttons carry the comment id and row position as view tags.
 * The shared click listeners read those tags, post to the server, and on success change listitems
 * at that position. The adapter holds the same listitems list, so each change is followed by
 * notifyDataSetChanged.
 */
package com.fenvenor.tokoplus.myshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.CommentEntity;
import com.fenvenor.tokoplus.util.DialogUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.util.TimeUtil;
import com.fenvenor.tokoplus.widget.BucketListAdapter;
import com.fenvenor.tokoplus.widget.EmptyLayout;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCommentActivity extends LoginResourceActivity {

  private String shopUid;
  /**
   * Paging token from the last list reply, sent back with the next request. It starts empty and is
   * reset to empty when a reply has none.
   */
  private String cursor = "";
  /**
   * Value sent as the "ps" parameter of the list request.
   */
  private int ps = 400;
  private boolean mLockListView;
  private CustomAdapter adapter;
  private ListView mListView;
  private EmptyLayout mEmptyLayout;
  private LayoutInflater inflater;
  private ArrayList<CommentEntity> listitems = new ArrayList<CommentEntity>();
  

  @Override
  @SuppressLint("NewApi")
  protected void onCreate(Bundle savedInstanceState) {  
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      // Concatenation turns a missing extra into the text "null" instead of a null reference.
      shopUid = "" + intent.getExtras().get("shopUid");
      inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      setContentView(R.layout.phone_myshop);
      ((ImageView) findViewById(R.id.ivMyShop)).setImageResource(R.drawable.user256dark);
      mListView = ((PullToRefreshListView) findViewById(R.id.myshop_list)).getRefreshableView();
      mListView.setDividerHeight(1);
      // The list is replaced before the adapter is built, so the adapter and the callbacks share
      // this instance.
      listitems = new ArrayList<CommentEntity>();
      // Wraps the list so it can show the empty or error message. The error button retries through
      // mErrorClickListener.
      mEmptyLayout = new EmptyLayout(this, mListView);
      mEmptyLayout.setErrorMessage(getString(R.string.error_message));
      mEmptyLayout.setEmptyMessage(getString(R.string.no_comments));
      mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
      adapter = new CustomAdapter(this, listitems);
      adapter.enableAutoMeasure(230f); 
      mListView.setAdapter(adapter);
      getCommentList();
    }

  }  
    
  /**
   * Retry sends the same request again with the current cursor.
   */
  private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      getCommentList();
    } 
  };
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
      super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Posts the shop uid, cursor and ps with a progress dialog. AQuery finds the reply handler by
   * its name on this activity, so cmtListCallBack must stay public with this name and signature.
   */
  private void getCommentList(){
    String url = aUrl + "/shopcommentlist";
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("touid", shopUid);
    params.put("cursor", cursor);
    params.put("ps", ps);
    aq.progress(pd).ajax(url, params, JSONObject.class, this, "cmtListCallBack");     
  }
  
  public void cmtListCallBack(String url, JSONObject json, AjaxStatus status){
    // Only an HTTP 200 reply is parsed; any other status shows the error layout.
    if (status.getCode() == 200) {
     try {
       cursor = json.has("cursor") ? json.getString("cursor") : "";
       // A missing or non-array "items" value throws JSONException, and the finally block still
       // refreshes with the rows already in listitems.
       JSONArray jsa = new JSONArray("" + json.get("items"));
       int itotal = jsa.length();
       // Parsed rows are appended, not swapped in, so each reply adds to the rows already shown.
       if(itotal == 0){
         mEmptyLayout.showEmpty();
       }
       for(int i = 0; i < itotal; i++){
         CommentEntity ce = new CommentEntity();
         JSONObject jo = new JSONObject(jsa.getString(i));
         // Each missing field defaults to an empty string rather than failing the whole row.
         ce.cmtid = jo.has("cmtid") ? jo.getString("cmtid") : "";         
         ce.itemeid = jo.has("itemeid") ? jo.getString("itemeid") : "";         
         ce.touid = jo.has("touid") ? jo.getString("touid") : "";         
         ce.tonm = jo.has("tonm") ? jo.getString("tonm") : "";         
         ce.uid = jo.has("uid") ? jo.getString("uid") : "";
         ce.nm = jo.has("nm") ? jo.getString("nm") : "";
         ce.comment = jo.has("comment") ? jo.getString("comment") : "";
         ce.regdt = jo.has("regdt") ? jo.getString("regdt") : "";
         // The stored date text is overwritten with its relative-time form, which is what the row
         // displays.
         ce.regdt = TimeUtil.getRelativeTime(ce.regdt);
         ce.userImg = jo.has("userImg") ? jo.getString("userImg") : "";
         listitems.add(ce);
       }
        } catch (JSONException e) {
        } finally{
          // This runs even after a parse error, so rows added before the failure still appear.
          adapter.setItems(listitems);
          adapter.notifyDataSetChanged();
        }
        
    }
     else{
       mEmptyLayout.showError();  
     }
      
  }

  // Tapping a comment row currently does nothing.
  private View.OnClickListener mCommentClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
    }
  };  
  
  // When tap the comment delete button, remove the comment
  private View.OnClickListener mCommentDelClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      // Both tags are set in getBucketElement each time a row is bound. The position comes back as
      // an object and is parsed from its text.
      final String cmtid = "" + v.getTag(R.id.commentDel);
      final int position = Integer.parseInt("" + v.getTag(R.id.delPostion));
      
      dialog.showAlertDialog(ctx, "",
          getString(R.string.want_delete), 
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {  
                      String url = aUrl + "/commentdelpost";
                      Map<String, Object> params = new HashMap<String, Object>();
                      params.put("cmtid", cmtid);
                      pd.setMessage(getString(R.string.deleting));
                      aq.progress(pd).ajax(url, params, JSONObject.class,
                          new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json,
                                AjaxStatus status) {
                              if (status.getCode() == 200) {
                                try {
                                  // Only a "success" result removes the row. A reply without
                                  // "result" throws, the catch swallows it, and the list stays as
                                  // it was.
                                  if (json.getString("result").equals("success")) {
                                    showToast(getString(R.string.isdeleted));
                                    // Removing by position shifts later rows up. The refresh that
                                    // follows rebinds rows, and getBucketElement then writes their
                                    // new positions into the tags.
                                    listitems.remove(position);
                                    adapter.setItems(listitems);
                                    adapter.notifyDataSetChanged();
                                  }
                                } catch (JSONException e) {
                                  
                                }
                              }
                            }
                          });
                    }
                  },
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  dialog.cancel();
                }
              });   
    }
  };
  
  // When tap the comment edit button, edit the comment
  private View.OnClickListener mCommentEditClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      
      final String cmtid = "" + v.getTag(R.id.commentEdit);
      final String commentText = "" + v.getTag(R.id.commentText);
      // Comment id, current text and row position come from tags written in getBucketElement.
      final int position = Integer.parseInt("" + v.getTag(R.id.editPostion));
      LayoutInflater inflater = (LayoutInflater) ctx
          .getSystemService(LAYOUT_INFLATER_SERVICE);
      final View layout = inflater.inflate(R.layout.dialog_edittext,
          (ViewGroup) findViewById(R.id.popup_root));
      final EditText edit = (EditText) layout.findViewById(R.id.popup_input);
      // The input is pre-filled with the current comment so the user edits it rather than
      // retyping.
      edit.setText(commentText);
      DialogUtil.showEditDialog(AllCommentActivity.this,
              getString(R.string.editcomments),
              layout, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {  
                  String url = aUrl + "/commentudtpost";
                  // The text is read when OK is tapped and kept final for the reply callback.
                  final String comment = "" + aq.id(edit).getText();  
                  Map<String, Object> params = new HashMap<String, Object>();
                  params.put("cmtid", cmtid);
                  params.put("comment", comment);
                  pd.setMessage(getString(R.string.loading));
                  aq.progress(pd).ajax(url, params, JSONObject.class,
                      new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json,
                            AjaxStatus status) {
                          if (status.getCode() == 200) {
                            try {
                              if (json.getString("result").equals("success")) {
                                showToast(getString(R.string.edited));
                                // The local entry changes only after the server reports success,
                                // so the list matches the server without a reload.
                                listitems.get(position).comment = comment;
                                adapter.setItems(listitems);
                                adapter.notifyDataSetChanged();
                              }
                            } catch (JSONException e) {
                              
                            }
                          }
                        }
                      });
                }
              },
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.cancel();
            }
          });
    }
  };    
  
  /**
   * Builds one comment row for the list; rows come from the list passed in the constructor, which
   * is the activity's listitems.
   */
  public class CustomAdapter extends BucketListAdapter<CommentEntity> {

    private Activity        mActivity;
    private List<CommentEntity> items;

    public CustomAdapter(Activity ctx, List<CommentEntity> elements) {
      super(ctx, elements);
      mActivity = ctx;
      items = elements;
    }

    public void setItems(List<CommentEntity> elements) {
      items = elements;
    }

    public List<CommentEntity> getItems() {
      return items;
    }

    @Override
    protected View getBucketElement(int position, CommentEntity currentElement, View convertView) {

      View v = convertView;

      ViewHolder holder;
      // A row is inflated only when no recycled view is given. Its child views are cached in a
      // holder stored as the row's tag and reused on later binds.
      if (convertView == null) {

        v = mActivity.getLayoutInflater().inflate(R.layout.phone_comment_item, null);

        holder = new ViewHolder();
        holder.userImg  = (ImageView) v.findViewById(R.id.commentUserImg);
        holder.nm       = (TextView) v.findViewById(R.id.commentNm);
        holder.regdt    = (TextView) v.findViewById(R.id.commentRegdt);
        holder.comment  = (TextView) v.findViewById(R.id.commentText);
        holder.cmtdel   =  v.findViewById(R.id.commentDel);
        holder.cmtedit  =  v.findViewById(R.id.commentEdit);
        v.setTag(holder);

      } else {
        holder = (ViewHolder) v.getTag();
      }  

      // Concatenation yields the text "null" if the comment id is null.
      String cmtid = currentElement.cmtid + "";
      
      holder.uid = StringUtil.defaultString(currentElement.uid);
      holder.cmtid = StringUtil.defaultString(cmtid);
    
      holder.nm.setText(StringUtil.defaultString(currentElement.nm));
      holder.regdt.setText(StringUtil.defaultString(currentElement.regdt));
      holder.comment.setText(StringUtil.defaultString(currentElement.comment));
      
      // Edit and delete show only when the comment's uid equals the session user's EID. Both
      // branches set visibility because a recycled row may still hold the previous row's setting.
      if(StringUtil.defaultString(currentElement.uid).equals(session.getUserEID())){
        aq.id(holder.cmtdel).visible();
        aq.id(holder.cmtedit).visible();
      } 
      else{
        aq.id(holder.cmtdel).visibility(View.GONE);
        aq.id(holder.cmtedit).visibility(View.GONE);
      }
      
      // Tags are rewritten on every bind, because a recycled view would otherwise carry another
      // row's comment id and position into the click listeners.
      holder.cmtdel.setTag(R.id.commentDel, cmtid);
      holder.cmtdel.setTag(R.id.delPostion, position);
      holder.cmtdel.setOnClickListener(mCommentDelClickListener);
      holder.cmtedit.setTag(R.id.commentEdit, cmtid);
      holder.cmtedit.setTag(R.id.editPostion, position);
      holder.cmtedit.setTag(R.id.commentText, currentElement.comment + "");
      holder.cmtedit.setOnClickListener(mCommentEditClickListener);
      v.setOnClickListener(mCommentClickListener);

      return v;
    }

  }  
  
  
  /**
   * Per-row view cache used only by CustomAdapter, stored as each row view's tag.
   */
  class ViewHolder {
    public ImageView userImg  = null;
    public TextView  nm       = null;
    public TextView  comment  = null;
    public TextView  regdt    = null;
    public String    uid      = null;
    public String    cmtid    = null;
    public View      cmtdel   = null;
    public View      cmtedit  = null;
  }  
  
}
