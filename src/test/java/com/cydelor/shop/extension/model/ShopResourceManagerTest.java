/*
 * Checks that a package whose eventname climbs out of its folder with ".." gets an empty resource
 * path, and that deleting it leaves the "keep" folder in the files dir in place.
 */
package com.cydelor.shop.extension.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.ixnotix.shop.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShopResourceManagerTest {

    @Test
    public void nameLeavingItsFolderGetsNoPathAndDeletesNothing() throws Exception {
        ShopTestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        File outside = new File(app.getFilesDir(), "keep");
        assertTrue(outside.mkdirs());
        // The name's two ".." steps lead out of x and then out of the folder that holds x.
        ShopResourcePackageV2 pkg = ShopTestSupport.pkg(7, "{\"eventname\":\"x/../../keep\"}");

        ShopResourceManager.getInstance(app).deleteLocalPackage(pkg);

        // Such a name gets "" rather than a path outside the resource folder.
        assertEquals("", ShopResourceManager.getResourcePath(pkg));
        assertTrue(outside.exists());
    }
}
