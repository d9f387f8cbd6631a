/*
 * Runs a query through one of two search providers on a single-thread executor, and shows the
 * SearchResult they post back through the handler. search reads the trimmed text and picks the
 * provider from the stored useLocalSearch flag; for local search it also hands the words to the
 * shared search feed. Both the provider's result message and the feed's ready event end in
 * showResult, which swaps in a fresh adapter. onCreate locates the feed and registers the listener
 * before any search can start; onDestroy unregisters it, recycles the adapter and shuts the
 * executor down.
 */
package com.telronor.application.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telronor.application.datasatellite.adapters.SearchResultpageAdapter;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.SearchFeedDataObject;
import com.telronor.application.schemas.SchemaFactory;
import com.telronor.application.search.LocalSearchProvider;
import com.telronor.application.search.NetSprintSearchProvider;
import com.telronor.application.search.SearchProvider;
import com.telronor.application.search.SearchResult;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.framework.schemas.ViewSchema;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A text field and a button over the result list. The configuration picks the local search over
 * the ready articles or the remote search feed; a row opens its article.
 */
public class SearchActivity extends SchemaActivity {

	/**
	 * Number of results asked of the provider for each search.
	 */
	private static final int RESULT_COUNT = 10;

	private ListViewSchema resultSchema;
	private EditText searchText;
	private SearchFeedDataObject searchFeed;
	/**
	 * Last result a provider delivered; it is handed back into the next request and wrapped by
	 * every new adapter.
	 */
	private SearchResult searchResult;
	/**
	 * Read once in onCreate from the configuration, so a change takes effect only for a new
	 * activity.
	 */
	private boolean useLocalSearch;
	/**
	 * A single worker thread, so searches run one at a time in the order they were asked; shut
	 * down in onDestroy.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Created with the activity on the UI thread, so showResult may touch views from here; other
	 * message codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SearchProvider.MESSAGE_SEARCH_RESULT_READY) {
				searchResult = (SearchResult) msg.obj;
				showResult();
			}
		}
	};

	/**
	 * The remote result is filled once the search feed is ready, after the result message.
	 */
	private OnDataObjectReadyListener searchFeedListener = new OnDataObjectReadyListener() {
		@Override
		public void onObjectReady(DataObject dataObject) {
			// Every data object of the satellite reports to this listener; only the search feed
			// leads to a redraw.
			if (dataObject == searchFeed) {
				// Shown after every listener has run, the provider's among them.
				handler.post(new Runnable() {
					public void run() {
						showResult();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A row opens its article on the page of the search feed, which holds the results.
		getIntent().putExtra(SchemaFactory.EXTRAS_FEED_ID, SearchProvider.SEARCH_FEED_ID);
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = SearchProvider.SEARCH_FEED_ID;
		// Located here, on the UI thread: the search feed's constructor creates a Handler.
		searchFeed = (SearchFeedDataObject) getDataSatellite().locateObject(key);
		useLocalSearch = getDataSatellite().getResource("pl__Search_useLocalSearch", true);

		resultSchema = new ListViewSchema(this);
		// The schema is set before the layout is inflated, then its content view is added to the
		// result container of search_layout.
		setSchema(resultSchema);
		setContentView(R.layout.search_layout);
		((ViewGroup) findViewById(R.id.search_result_layout)).addView(resultSchema.getContentView());
		searchText = (EditText) findViewById(R.id.search_edit_text);
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		getDataSatellite().addDataObjectListener(searchFeedListener);
	}

	@Override
	protected void onDestroy() {
		// Unregistered first, so a feed event arriving during teardown can no longer post a
		// showResult.
		getDataSatellite().removeDataObjectListener(searchFeedListener);
		if (resultSchema.getListAdapter() != null) {
			((SearchResultpageAdapter) resultSchema.getListAdapter()).recycle();
		}
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public ViewSchema getSchema(String schemaName, Bundle bundle) {
		// Returns null because this screen builds no schemas by name; its one list schema is made
		// in onCreate.
		return null;
	}

	private void search() {
		// Empty or whitespace-only input starts no search and leaves the shown result as it is.
		String words = searchText.getText().toString().trim();
		if (words.length() == 0) {
			return;
		}
		SearchProvider provider;
		if (useLocalSearch) {
			provider = new LocalSearchProvider(getApplication(), handler, executor);
			// The search feed finds the same articles, for the article page to page through.
			searchFeed.setSearchString(words);
		} else {
			provider = new NetSprintSearchProvider(getApplication(), handler, executor);
		}
		// Each provider gets the shared handler and executor, so its result comes back as
		// MESSAGE_SEARCH_RESULT_READY in handleMessage.
		provider.requestSearchResult(searchResult, words, RESULT_COUNT);
	}

	private void showResult() {
		// The adapter of the last result is dropped here, so it stops listening.
		if (resultSchema.getListAdapter() != null) {
			((SearchResultpageAdapter) resultSchema.getListAdapter()).recycle();
		}
		// Built over whatever searchResult holds when this runs, whichever of the two paths called
		// it.
		resultSchema.setListAdapter(new SearchResultpageAdapter(this, searchResult));
	}
}
