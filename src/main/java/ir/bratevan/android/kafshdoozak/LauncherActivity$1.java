package ir.bratevan.android.kafshdoozak;

import ir.bratevan.frameroid.base.path.PathProvider;

class LauncherActivity$1 implements PathProvider
{
   final LauncherActivity activity;

   LauncherActivity$1(LauncherActivity activity)
   {
     this.activity = activity;
   }

   @Override
   public String getPath()
   {
     // Fixed root folder; the avatar paths in LauncherActivity repeat this prefix.
     return "/acmestudio/kafshdoozak2/";
   }
}
