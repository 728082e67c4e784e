/*
 * Routes a class key string to the matching class's static reset hooks. cleanClass calls the
 * class's staticSuperCleaningRoutine, which clears static fields (Bookmark drops its url, Main
 * drops display and instance). reinitClass calls staticClinitSuperClone, which repeats the static
 * initializer by registering the key again with CalraRel.classLoaded and restoring initial values.
 * Both methods test the same keys in the same order, so a class added to one chain needs the same
 * key in the other. Keys match exactly and case-sensitively, and an unknown key falls through
 * every branch and does nothing.
 */
package calrarel;

import unnamed.Bookmark;
import unnamed.Main;
import unnamed.BookmarkListScreen;
import unnamed.ImageItem;
import unnamed.TextItem;
import unnamed.FillItem;
import unnamed.ChoiceItem;
import unnamed.XmlNode;
import unnamed.WbxmlDecoder;
import unnamed.AppState;
import unnamed.ListItem;
import unnamed.Screen;
import unnamed.SettingsForm;
import unnamed.SplashCanvas;
import unnamed.QueryBuilder;
import unnamed.FontStyle;
import unnamed.Settings;
import unnamed.Dialog;
import unnamed.History;
import unnamed.GifFrameDecoder;
import unnamed.GifAnimation;
import unnamed.TagRecord;
import unnamed.HttpFetcher;
import unnamed.HttpRequest;
import unnamed.Tag;
import unnamed.TextUtils;
import unnamed.WmlPageView;
import unnamed.SubmitButton;
import unnamed.FormItem;
import unnamed.TextField;

/**
 * Dispatches clean and reinit requests by a class's registered key to that class's static hooks.
 * Each key must match the string the class passes to CalraRel.classLoaded, so renaming a class's
 * key means changing it here too.
 */
public abstract class ClassManager
{

    /**
     * Takes the key a class registered, not its Java name: TextItem is reached with "ab" and
     * BookmarkListScreen with "a", while Bookmark and Main use their own names. A null argument
     * throws NullPointerException from the first equals call. Several hooks, such as those of
     * TextItem and XmlNode, have empty bodies, so calls for their keys change nothing.
     */
    public static void cleanClass(String classCleansed)
    {
        // The keys are distinct, so at most one branch runs and the order of tests only affects
        // how many comparisons are made; for "z" all thirty are evaluated before TextField's hook
        // runs.
        if(classCleansed.equals("Bookmark"))
            Bookmark.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("a"))
            BookmarkListScreen.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("aa"))
            ImageItem.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("ab"))
            TextItem.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("ac"))
            FillItem.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("ad"))
            ChoiceItem.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("ae"))
            XmlNode.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("ag"))
            WbxmlDecoder.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("b"))
            AppState.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("c"))
            ListItem.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("e"))
            Screen.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("g"))
            SettingsForm.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("h"))
            SplashCanvas.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("i"))
            QueryBuilder.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("j"))
            FontStyle.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("l"))
            Settings.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("m"))
            Dialog.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("Main"))
            Main.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("n"))
            History.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("o"))
            GifFrameDecoder.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("p"))
            GifAnimation.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("q"))
            TagRecord.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("r"))
            HttpFetcher.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("s"))
            HttpRequest.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("t"))
            Tag.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("u"))
            TextUtils.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("v"))
            WmlPageView.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("w"))
            SubmitButton.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("x"))
            FormItem.staticSuperCleaningRoutine();
        else
        if(classCleansed.equals("z"))
            TextField.staticSuperCleaningRoutine();
    }

    /**
     * Counterpart to cleanClass for the same keys. For example, reinitClass("Bookmark") calls
     * Bookmark.staticClinitSuperClone, which reports "Bookmark" to CalraRel.classLoaded and sets
     * url back to its initial address, undoing what cleanClass("Bookmark") nulled. For keys whose
     * hook only re-registers, such as "a", no field values change. Null again throws
     * NullPointerException, and an unknown key is ignored.
     */
    public static void reinitClass(String classReinit)
    {
        // Each branch must keep the same key as the matching branch in cleanClass and as the
        // string in that class's static initializer, otherwise a reset reaches the wrong class or
        // none.
        if(classReinit.equals("Bookmark"))
            Bookmark.staticClinitSuperClone();
        else
        if(classReinit.equals("a"))
            BookmarkListScreen.staticClinitSuperClone();
        else
        if(classReinit.equals("aa"))
            ImageItem.staticClinitSuperClone();
        else
        if(classReinit.equals("ab"))
            TextItem.staticClinitSuperClone();
        else
        if(classReinit.equals("ac"))
            FillItem.staticClinitSuperClone();
        else
        if(classReinit.equals("ad"))
            ChoiceItem.staticClinitSuperClone();
        else
        if(classReinit.equals("ae"))
            XmlNode.staticClinitSuperClone();
        else
        if(classReinit.equals("ag"))
            WbxmlDecoder.staticClinitSuperClone();
        else
        if(classReinit.equals("b"))
            AppState.staticClinitSuperClone();
        else
        if(classReinit.equals("c"))
            ListItem.staticClinitSuperClone();
        else
        if(classReinit.equals("e"))
            Screen.staticClinitSuperClone();
        else
        if(classReinit.equals("g"))
            SettingsForm.staticClinitSuperClone();
        else
        if(classReinit.equals("h"))
            SplashCanvas.staticClinitSuperClone();
        else
        if(classReinit.equals("i"))
            QueryBuilder.staticClinitSuperClone();
        else
        if(classReinit.equals("j"))
            FontStyle.staticClinitSuperClone();
        else
        if(classReinit.equals("l"))
            Settings.staticClinitSuperClone();
        else
        if(classReinit.equals("m"))
            Dialog.staticClinitSuperClone();
        else
        if(classReinit.equals("Main"))
            Main.staticClinitSuperClone();
        else
        if(classReinit.equals("n"))
            History.staticClinitSuperClone();
        else
        if(classReinit.equals("o"))
            GifFrameDecoder.staticClinitSuperClone();
        else
        if(classReinit.equals("p"))
            GifAnimation.staticClinitSuperClone();
        else
        if(classReinit.equals("q"))
            TagRecord.staticClinitSuperClone();
        else
        if(classReinit.equals("r"))
            HttpFetcher.staticClinitSuperClone();
        else
        if(classReinit.equals("s"))
            HttpRequest.staticClinitSuperClone();
        else
        if(classReinit.equals("t"))
            Tag.staticClinitSuperClone();
        else
        if(classReinit.equals("u"))
            TextUtils.staticClinitSuperClone();
        else
        if(classReinit.equals("v"))
            WmlPageView.staticClinitSuperClone();
        else
        if(classReinit.equals("w"))
            SubmitButton.staticClinitSuperClone();
        else
        if(classReinit.equals("x"))
            FormItem.staticClinitSuperClone();
        else
        if(classReinit.equals("z"))
            TextField.staticClinitSuperClone();
    }
}
