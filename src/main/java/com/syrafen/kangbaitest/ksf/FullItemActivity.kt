/*
 * Lists stored records, optionally only the un-uploaded ones, and lets the user wipe all of them.
 * selectIt is the single refresh path. It queries the DAO on the IO dispatcher, then on the main
 * dispatcher refills the shared datas list that itemAdapter reads and chooses between the list and
 * the empty view. It runs on create, on each toggle of the switch, and after clearing.
 */
package com.syrafen.kangbaitest.ksf

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrafen.kangbaitest.databinding.ActivityItemfullBinding
import com.syrafen.kangbaitest.ksf.db.AppDatabase
import com.syrafen.kangbaitest.ksf.db.RecordItem
import com.syrafen.kangbaitest.util.EventBus
import com.syrafen.kangbaitest.util.deleteImg
import com.syrafen.kangbaitest.widget.SwitchButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullItemActivity : AppCompatActivity() {
    private val mBinding by lazy { ActivityItemfullBinding.inflate(layoutInflater) }

    var itemAdapter: ItemAdapter? = null

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    val datas = arrayListOf<RecordItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(mBinding.root)

        mBinding.recyclerView4.layoutManager = LinearLayoutManager(this)
        itemAdapter = ItemAdapter(datas, true)
        mBinding.recyclerView4.adapter = itemAdapter

        lifecycleScope.launch {
            selectIt()
        }

        mBinding.back.setOnClickListener {
            finish()
        }
        mBinding.clear.setOnClickListener {
            // Runs on IO because it deletes files and database rows; selectIt moves the view
            // updates back to Main itself.
            lifecycleScope.launch(Dispatchers.IO) {
                clearItems(this@FullItemActivity)
            }
        }
        mBinding.sbUnupload.setOnCheckedChangeListener(object:SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                lifecycleScope.launch {
                    selectIt()
                }
            }
        })
    }

    /**
     * Deletes every record and its picture, then shows the empty list here and on the main screen.
     */
    private suspend fun clearItems(context: Context) {
        val dao = AppDatabase.getDatabase(context).recordDao()
        // Pictures go first because their names are read from the rows about to be deleted;
        // records with a null imgName are skipped.
        dao.getAllItems().forEach { item -> item.imgName?.let { deleteImg(context, it) } }
        dao.clearItems()
        selectIt()
        // Posted only after the table is emptied and reloaded, so listeners that query it find no
        // records.
        EventBus.post(RefreshTopDataEvent())
    }

    suspend fun selectIt(){
        // Load records off the main thread, then update the list on the main thread
        val items = withContext(Dispatchers.IO){
            // A null from either query becomes an empty list, so the code below sees a size of 0
            // and shows the empty view.
            if(mBinding.sbUnupload.isChecked){
                AppDatabase.getDatabase(this@FullItemActivity).recordDao().getAllUnUploadItems()
            }else{
                AppDatabase.getDatabase(this@FullItemActivity).recordDao().getAllItems()
            } ?: listOf()
        }

        withContext(Dispatchers.Main){
            datas.clear()

            datas.addAll(items)
            itemAdapter?.notifyDataSetChanged()

            // Exactly one of the two views is visible: 0 items hides dataLayout and shows empty,
            // and 3 items does the reverse.
            mBinding.dataLayout.visibility = if(items.size > 0) View.VISIBLE else View.GONE
            mBinding.empty.visibility = if(items.size > 0) View.GONE else View.VISIBLE
        }
    }

}
