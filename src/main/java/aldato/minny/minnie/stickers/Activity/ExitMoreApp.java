/*
 * Shows an exit screen with a three-column grid of other apps, fetched as JSON over the network
 * with Volley. Each tap on a grid item opens the store details page for that item's package. Yes
 * closes the screen, No opens the splash screen, and the back button does nothing. moreAppList is
 * filled by the response callback and then read by the adapter and the click handler, so both
 * depend on the fetch finishing first.
 */
package aldato.minny.minnie.stickers.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import aldato.minny.minnie.stickers.Idea.IdeaItem;
import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.adapter.MoreAppsAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.MoreAppsClickListener {
    public MoreAppsAdapter adapter;
    TextView yesButton, noButton;
    private Activity activity;
    private RecyclerView recyclerView;
    private ArrayList<IdeaItem> moreAppList;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        // With no network a toast is shown and the grid stays empty, since no adapter is ever set.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadMoreApps() {
        String MORE_APPS_URL = "https://apps-catalog.example/moreapps/list.php";
        // The list is created anew for each load, before the request is sent, and filled in the
        // response callback.
        moreAppList = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, MORE_APPS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject responseJson = new JSONObject(response);
                    // optJSONArray returns null when the key is absent; the call to length() then
                    // throws, the error is printed, and no adapter is set.
                    JSONArray jsonArray = responseJson.optJSONArray("WildPhotoEditor");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString gives an empty string for a missing field, so incomplete
                        // entries are still added.
                        moreAppList.add(new IdeaItem(jsonObject.optString("name"), jsonObject.optString("logo"), jsonObject.optString("package"), jsonObject.optString("image")));
                    }

                    // The adapter is attached only after every entry is parsed, so the grid shows
                    // the full list at once.
                    setupRecyclerAdapter();

                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };
        // 60-second timeout and one retry; a backoff multiplier of 1.0 keeps the retry's timeout
        // at 60 seconds as well.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // One request queue per screen, stopped in onDestroy.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    private void setupRecyclerAdapter() {
        adapter = new MoreAppsAdapter(activity, moreAppList);
        recyclerView.setAdapter(adapter);
        // Item taps are routed back to onItemClick on this activity.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the same list the adapter was built from, so it maps directly to
        // the tapped app.
        String packageName = moreAppList.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    /**
     * Empty on purpose to block back navigation; the screen is left only through the Yes or No
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Yes closes this screen; No starts the splash screen without finishing this one.
        switch (v.getId()) {
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                break;
        }
    }
}
