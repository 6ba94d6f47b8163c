/*
 * Hosts two child fragments in R.id.fl_class and switches between them with two tabs:
 * ClassFragment_Product on the fenlei_pp tab and ClassFragment_Class on the fenlei_fl tab. fl_show
 * records the visible tab (1 or 2), so tapping the tab that is already showing does nothing. The
 * view is inflated once and the same instance is returned each time afterwards. Both search
 * controls open SousuoActivity.
 */
package com.hg.yunjingmatou.frg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.SousuoActivity;
import com.hg.yunjingmatou.base.BaseFragment;

//分类
public class ClassFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Together with the rootView null check, this makes initView run only once. Later calls return
	 * the view that was already built.
	 */
	private boolean isFirst = true;
	private LayoutInflater inflater;
	private TextView fenlei_pp;
	private TextView fenlei_fl;
	/**
	 * Starts at 1 because initView shows the product fragment first.
	 */
	private int fl_show = 1;
	private FragmentManager fm;
	private ClassFragment_Product frg_p;
	private ClassFragment_Class frg_c;
	private View tab_bg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (isFirst ) {
			if(rootView ==null)
			{
				isFirst = false;
				this.inflater = inflater;
				initView();
				initData();
			}
			
			
		}

		setPaddingTop(rootView);
		return rootView;
	}

	private void initData() {

	}


	private void initView() {
		rootView = inflater.inflate(R.layout.frg_class, null);
		fm=getChildFragmentManager();
		// The product tab is committed as the starting content, which matches the starting value
		// of fl_show.
		if(frg_p ==null)
		{
			frg_p=ClassFragment_Product.getInstance();
			fm.beginTransaction().replace(R.id.fl_class, frg_p).commit();
		}
		
		fenlei_pp = (TextView) rootView.findViewById(R.id.fenlei_pp);
		fenlei_pp.setOnClickListener(this);
		fenlei_fl = (TextView) rootView.findViewById(R.id.fenlei_fl);
		fenlei_fl.setOnClickListener(this);
		tab_bg =  rootView.findViewById(R.id.tab_bg);
		rootView.findViewById(R.id.sousuo).setOnClickListener(this);
		rootView.findViewById(R.id.ll_ss).setOnClickListener(this);
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.sousuo://搜索
		case R.id.ll_ss://搜索
			Intent intent = new Intent(getActivity(),SousuoActivity.class);
			startActivityForResult(intent, 10);
			// Passing 0 for both animations opens the search page with no transition.
			getActivity().overridePendingTransition(0, 0);  
			break;
		case R.id.fenlei_pp://品牌
			if(fl_show!=1)
			{	
			tab_bg.setBackgroundResource(R.drawable.fenlei_pinpai);
			fl_show=1;
			fenlei_pp.setTextColor(Color.WHITE);
			fenlei_fl.setTextColor(getResources().getColor(R.color.tv));
			// getInstance returns a shared instance, so moving between tabs keeps the same
			// fragment objects.
			if(frg_p ==null)
				frg_p = ClassFragment_Product.getInstance();
			fm.beginTransaction().replace(R.id.fl_class,frg_p).commit();
			}
			break;
		case R.id.fenlei_fl://分类

			if(fl_show!=2)
			{	
				tab_bg.setBackgroundResource(R.drawable.fenlei_fenlei);
				fl_show=2;
				
				fenlei_fl.setTextColor(Color.WHITE);
				fenlei_pp.setTextColor(getResources().getColor(R.color.tv));
				if(frg_c ==null)
					frg_c = ClassFragment_Class.getInstance();
				fm.beginTransaction().replace(R.id.fl_class,frg_c).commit();
				
				}
			break;

		}
	}
}
