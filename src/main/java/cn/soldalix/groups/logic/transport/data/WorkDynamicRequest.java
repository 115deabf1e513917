package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class WorkDynamicRequest {
    private CategoryFilter workDynamic;

    public CategoryFilter getWorkDynamic() {
        return workDynamic;
    }

    public void setWorkDynamic(CategoryFilter workDynamic) {
        this.workDynamic = workDynamic;
    }
}
