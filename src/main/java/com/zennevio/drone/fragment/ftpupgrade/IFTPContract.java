/*
 * Declares the paired View and Presenter interfaces for this package: the View is bound to this
 * Presenter type through BaseView, and the Presenter extends BasePresenter.
 */
package com.zennevio.drone.fragment.ftpupgrade;

import com.zennevio.drone.base.BasePresenter;
import com.zennevio.drone.base.BaseView;

public interface IFTPContract {
    /**
     * The callbacks a presenter calls to update the screen with progress text, version strings,
     * dialogs, the selected index and the upgrade outcome.
     */
    interface View extends BaseView<Presenter> {

        public void setPercent(String percent);

        public void use4GAleart();

        public void setTips(String tips);

        public void setServerLastVersion(String str);

        public void setCurrentDobbyVersion(String str);

        public void showDownloadAgainDialog();

        public void showFileWrongDialog();

        public void showFileNotMatchDialog();

        public void showUploadAgainDialog();

        public void changeImageSelected(int index);

        public void showUploadingDialog();

        public void dismissUploadingDialog();

        public void startUpgradeSuccess();

        public void startUpgradeFail();

        public void changeUpdateStatus(boolean update);

        public void change2UpdateView();


    }

    /**
     * The operations the view calls; getIsUpdating and setIsUpdating let the view read and change
     * the presenter's updating state.
     */
    interface Presenter extends BasePresenter {
        public void getFile();

        public boolean getIsUpdating();

        public void setIsUpdating(boolean isUpdating);

        public void uploadFTPToDobbyDelay();

        public void uploadFTPToDobby();

        public void releaseResource();

        public void checkUpdateLogic();

        public void getSystemVersionFromServer(boolean showdialog);

        public void checkUpdateLogicRefresh();

        public void asyncUploadFTPToDobby();

    }
}
