/*
 * Shows the grades and classes in ChooseStudentActivity's sliding menu and reports the tapped one.
 * When created it reads the "classes" or "all_classes" ACache entry, picked by the allStudent
 * argument, or fetches from the matching endpoint and caches the result. A tap rebuilds the
 * adapter with that row selected, stores the row in ConstantUtils.CLASS_INDEX and broadcasts its
 * grade and class ids, which the activity's receiver uses to refetch students. update lets the
 * activity switch mode and reload.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.ClassAdapter;
import ixnozo.org.evaluationsystem.plapp.model.BaseRequest;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.simplecache.ACache;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;

public class ClassListFragment extends ListFragment {
	private ListView lvClassList;
	private Context mContext;
	private List<ixnozo.org.evaluationsystem.plapp.model.Class> classList = new ArrayList<>();
	private ClassAdapter classAdapter;
	private boolean ifChooseAll = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.choose_class_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = this.getActivity();

		// The static token starts empty again in a new process, so it is reloaded from the
		// "userInfo" preferences when restoring.
		if (null != savedInstanceState) {
			SharedPreferences sp = this.getActivity().getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
			ConstantUtils.token = sp.getString("token", "");
		}

		// The adapter starts with the empty list and row 0 selected, before cached or fetched data
		// arrives.
		classAdapter = new ClassAdapter(mContext, classList, 0);
		this.setListAdapter(classAdapter);

		Bundle bundle = getArguments();
		if (bundle != null) {
			ifChooseAll = bundle.getBoolean("allStudent");
		}

		ACache mCache = ACache.get(mContext);
		BaseResponse baseResponse;

		if (ifChooseAll) {
			baseResponse = (BaseResponse) mCache.getAsObject("all_classes");
		} else {
			baseResponse = (BaseResponse) mCache.getAsObject("classes");
		}

		if (baseResponse != null) {
			Log.d("tag", "班级缓存baseResponse != null");
			setData(baseResponse);
		} else {
			getClasses();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// A new adapter is built with the tapped position as its third argument.
		classAdapter = new ClassAdapter(mContext, classList, position);
		this.setListAdapter(classAdapter);

		ConstantUtils.CLASS_INDEX = position;

		Intent intent = new Intent("action.receiver.student.updated");
		intent.putExtra("position", position);
		// This list has no header row, so position indexes classList directly, unlike the student
		// list's position - 1.
		intent.putExtra("gradeId", classList.get(position).getGradeId());
		intent.putExtra("classId", classList.get(position).getClassId());
		getActivity().sendBroadcast(intent);
	}

	private void getClasses() {
		PostRequest postRequest = new PostRequest(mContext);
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.setToken(ConstantUtils.token);

		if (ifChooseAll) {
			postRequest.setParams("/api-index-infoAllGradeInfo.html",
					baseRequest);
		} else {
			postRequest.setParams("/api-index-infoGradeInfo.html",
					baseRequest);
		}

		postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
			@Override
			public void execute(String s, BaseResponse baseResponse) {
				ACache mCache = ACache.get(mContext);

				if (ifChooseAll) {
					mCache.put("all_classes", baseResponse);
				} else {
					mCache.put("classes", baseResponse);
				}

				setData(baseResponse);
			}
		});
	}

	/**
	 * baseResponse must not be null; the list field is replaced and the adapter updated with the
	 * new list.
	 */
	private void setData(BaseResponse baseResponse) {
		classList = baseResponse.getClassList();
		classAdapter.update(classList);
	}

	/**
	 * Stores the mode first so getClasses picks the matching endpoint and cache key.
	 */
	public void update(boolean ifChooseAll) {
		this.ifChooseAll = ifChooseAll;
		getClasses();
	}
}
