package org.renvaren.app.android.scripture.textimage;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.app.Fragment;

import lib.app.shared.android.common.TypefaceManager;
import lib.app.shared.android.common.utils.UiUtils;
import lib.app.shared.core.common.config.AppDefinition;
import lib.app.shared.core.scripture.ScriptureLibrary;
import org.renvaren.app.android.scripture.ScriptureApplication;

/**
 * Hands a fragment the app's library, typefaces and definition, which the application loads once.
 */
public class BaseFragment extends Fragment
{
    /**
     * Needs an attached activity whose application is a ScriptureApplication; otherwise these
     * getters throw.
     */
    private ScriptureApplication getApplication()
    {
        return (ScriptureApplication)getActivity().getApplication();
    }

    public Context getContext()
    {
        return getActivity();
    }

    public AssetManager getAssetManager()
    {
        return getActivity().getAssets();
    }

    public ScriptureLibrary getLibrary()
    {
        return getApplication().getLibrary();
    }

    public TypefaceManager getTypefaceManager()
    {
        return getApplication().getTypefaceManager();
    }

    public AppDefinition getAppDefinition()
    {
        return getApplication().getAppDefinition();
    }

    /**
     * Rounds to the nearest pixel rather than truncating: 3dp at density 1.5 is 4.5 and gives 5,
     * not 4.
     */
    public int dpToPx(int dp)
    {
        return Math.round(UiUtils.dipToPixels(getContext(), dp));
    }

    /**
     * Called once a subclass has read its arguments, before it builds its views; the base class
     * has nothing to prepare.
     */
    protected void initialize()
    {
    }
}
