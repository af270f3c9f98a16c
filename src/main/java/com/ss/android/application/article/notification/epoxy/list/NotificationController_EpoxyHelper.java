/*
 * Manages the controller's footer auto-model across builds. resetAutoModels first checks that the
 * footer field still holds the instance saved last time, with id -1, and that model hash codes are
 * unchanged. It then gives the controller a fresh footer with id -1 and saves that footer for the
 * next check.
 */
package com.ss.android.application.article.notification.epoxy.list;

import com.airbnb.epoxy.ControllerHelper;
import com.airbnb.epoxy.EpoxyModel;

public class NotificationController_EpoxyHelper extends ControllerHelper<NotificationController> {
    /**
     * Null until the first reset; the controller's footer is also null then, so the first check
     * passes.
     */
    private EpoxyModel footer;
    private final NotificationController controller;

    public NotificationController_EpoxyHelper(NotificationController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void resetAutoModels() {
        this.validateModelsHaveNotChanged();
        this.controller.footer = new NotificationListFooterModel();
        this.controller.footer.id(-1L);
        this.saveModelsForNextValidation();
    }

    private void validateModelsHaveNotChanged() {
        this.validateSameModel(this.footer, this.controller.footer, "footer", -1);
        this.validateModelHashCodesHaveNotChanged(this.controller);
    }

    private void validateSameModel(EpoxyModel savedModel, EpoxyModel currentModel, String fieldName, int id) {
        // Identity check: any reassignment of the field, even to an equal model, fails.
        if(savedModel != currentModel) {
            throw new IllegalStateException("Fields annotated with AutoModel cannot be directly assigned. The controller manages these fields for you. (" + this.controller.getClass().getSimpleName() + "#" + fieldName + ")");
        }

        // A footer whose id was changed from -1 fails even when it is the saved instance.
        if(currentModel != null && currentModel.id() != id) {
            throw new IllegalStateException("Fields annotated with AutoModel cannot have their id changed manually. The controller manages the ids of these models for you. (" + this.controller.getClass().getSimpleName() + "#" + fieldName + ")");
        }
    }

    private void saveModelsForNextValidation() {
        this.footer = this.controller.footer;
    }
}
