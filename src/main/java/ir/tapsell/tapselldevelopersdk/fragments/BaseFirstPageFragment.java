package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;

public class BaseFirstPageFragment extends h {

    protected SuggestionsListResponse suggestions;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.firstpagefragment, container, false);
    }
}
