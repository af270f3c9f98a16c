/*
 * Manages the controller's footer model across builds. Epoxy calls resetAutoModels before each
 * buildModels, and it stores a new NotificationListFooterModel with id -1 in controller.footer and
 * remembers that instance. On the next reset it first checks that the field still holds the same
 * instance with id -1 and that no model's hash code changed after it was added, throwing
 * IllegalStateException otherwise.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import com.airbnb.epoxy.ControllerHelper;
import com.airbnb.epoxy.EpoxyModel;
import com.ss.android.application.article.notification.epoxy.list.NotificationListFooterModel;

/**
 * Epoxy helper. Creates and validates the auto models of FollowListController.
 */
public class FollowListController_EpoxyHelper extends ControllerHelper<FollowListController> {
    private final FollowListController controller;

    private EpoxyModel footer;

    public FollowListController_EpoxyHelper(FollowListController controllerParam) {
        controller = controllerParam;
    }

    @Override
    public void resetAutoModels() {
        validateModelsHaveNotChanged();
        controller.footer = new NotificationListFooterModel();
        controller.footer.id(-1L);
        saveModelsForNextValidation();
    }

    private void validateModelsHaveNotChanged() {
        // The footer is always created with id -1, so passing -1 as the expected position catches
        // any id change made to it.
        validateSameModel(footer, controller.footer, "footer", -1);
        validateModelHashCodesHaveNotChanged(controller);
    }

    private void validateSameModel(EpoxyModel savedItem,
            EpoxyModel adapterItem,
            String fieldName,
            int adapterPosition) {
        // On the first reset both the saved footer and controller.footer are null, so the check
        // passes.
        if (savedItem != adapterItem) {
            throw new IllegalStateException("Fields annotated with AutoModel cannot be directly "
                    + "assigned. The controller manages these fields for you. " + "("
                    + controller.getClass().getSimpleName() + "#" + fieldName + ")");
        }

        if (adapterItem != null && adapterItem.id() != adapterPosition) {
            throw new IllegalStateException("Fields annotated with AutoModel cannot have their id "
                    + "changed manually. The controller manages the ids of these models for you. "
                    + "(" + controller.getClass().getSimpleName() + "#" + fieldName + ")");
        }
    }

    /**
     * The instance is remembered only after the new one is installed, so the next reset compares
     * against exactly what this build used.
     */
    private void saveModelsForNextValidation() {
        footer = controller.footer;
    }
}
