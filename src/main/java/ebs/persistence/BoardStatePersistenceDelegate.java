package ebs.persistence;

import java.beans.DefaultPersistenceDelegate;

// hack to instruct the XMLEncoder to invoke the right BoardState constructor
public class BoardStatePersistenceDelegate extends DefaultPersistenceDelegate {

    BoardStatePersistenceDelegate() {
        // BoardState is rebuilt by passing its rowCount and columnCount properties to its
        // constructor, in that order.
        super(new String[]{"rowCount", "columnCount"});
    }

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        return (newInstance != null && oldInstance.getClass() == newInstance.getClass());
    }
}
