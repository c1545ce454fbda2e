/*
 * Classifies three-axis accelerometer readings with a k-nearest-neighbour vote over labelled rows
 * kept in one SQLite table, and turns step counts into formatted calorie and distance figures.
 * DataPreprocessor seeds the table with fixed rows, ImprovisationAlgorithm adds caller-labelled
 * rows, and forget empties the table and then seeds it again. CoreAlgorithm keeps only rows
 * labelled 0 or 1, and WalkStateRecognizerAlgorithm keeps only rows labelled 10 or 11, so the two
 * share the table but never vote with each other's rows. Each predict call reloads the table,
 * measures the Euclidean distance from the reading to every kept row, picks k from the row count,
 * and returns the majority label among the k closest rows.
 */
package com.bradara.equipintelligence.pedometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Library for Accelerometer data classification algorithm based on k nearest neighbours machine learning algorithm.
 * It consists of two algorithms CoreAlgorithm that classifies accelerometer data into one
 * of two class {BACKWARD,FORWARD}. The second algorithm  WalkStateRecognizerAlgorithm detects the state of user
 * between two class {WALKING, NOT_WALKING}
 */
class WAFRA {

    private static final String ORIGINALITY_CLUE = "89182657LRP3346INMATHLK0101";

    /**
     * Every member is static or a nested class, so no instance is needed, and the private
     * constructor stops outside code from creating one.
     */
    private WAFRA(){}

    public static void sayHello(){
     // Logs at error level, so the message shows even when lower log levels are filtered out.
     Log.e(WAFRA.class.getSimpleName(),"  Hello World  , I'm WAFRA   :-)  ");
    }

    /**
     * Resets the shared table to the seeded rows only, dropping every row added through
     * ImprovisationAlgorithm for both classifiers. The order matters: seeding before clearing
     * would leave the table empty.
     */
    public static void forget(Context context){
        Database database =new Database(context);
        database.clearDatabase();
        database.close();
        // processData does not clear the table itself, so running it only after clearDatabase
        // keeps the seed rows from being stored twice.
        DataPreprocessor dataPreprocessor=new DataPreprocessor(context);
        dataPreprocessor.processData();
    }



    /**
     * Writes labelled readings into the same table the classifiers read. A row's label alone
     * decides which classifier uses it: 0 or 1 feeds CoreAlgorithm, 10 or 11 feeds
     * WalkStateRecognizerAlgorithm, and any other label is stored but ignored by both.
     */
    public static class ImprovisationAlgorithm{
        private final Context context;

        public ImprovisationAlgorithm(Context context) {
            this.context = context;
        }


        /**
         * @param data x, y and z coordinates of Accelerometer data
         * @param label Label which categorises Accelerometer data
         * @return true if the data was stored
         */
        public boolean improveCoreAlgorithm(@NonNull float[] data ,float label){
            // Only data[0..2] are read, so the array needs at least three entries, and the label
            // is taken from the parameter rather than from data[3]. The same applies to the method
            // below.
            DataPreprocessor dataPreprocessor=new DataPreprocessor(context);
            return dataPreprocessor.insertTrainingData(data,label,context);
        }

        /**
         * @param data x, y and z coordinates of Accelerometer data
         * @param label Label which categorises Accelerometer data
         * @return true if the data was stored
         */
        public boolean improveWalkStateRecognizerAlgorithm(@NonNull float[] data,float label){
            DataPreprocessor dataPreprocessor=new DataPreprocessor(context);
            return dataPreprocessor.insertTrainingData(data,label,context);
        }


    }



    /**
     * Algorithm classifies accelerometer data into two classes {BACKWARD, FORWARD}
     * The behaviour of algorithm depends upon the quality of training data.
     */
    public static class CoreAlgorithm{
        /**
         * Constant for BACKWARD state
         */
         public static final  int CLASS_HAND_BACKWARD=0;
        /**
         * Constant for FORWARD state
         */
         public static final  int CLASS_HAND_FORWARD =1;
        /**
         * Constant for error that occurred while predicting
         */
       public static final  int ALGORITHM_ERROR =2;
        
        /**
         * Each row is a float[4] laid out as x, y, z, label. This matches the column order of the
         * table and of the seeded arrays.
         */
        private static final int X_COORDINATE_INDEX=0;
        private static final int Y_COORDINATE_INDEX=1;
        private static final int Z_COORDINATE_INDEX=2;

        private static final int LABEL_INDEX=3;

        /**
         * Static, so it is shared by every CoreAlgorithm instance; each determineK call overwrites
         * it with the latest count of rows labelled 0 or 1.
         */
        public static Integer SIZE;
        private Integer k;
        double root;
        double sizeDouble;
        /**
         * Working lists are instance fields that predict fills and then clears before it returns.
         * Because of this, one instance should serve only one predict call at a time.
         */
        private List<float[]> trainingData =new ArrayList<>();
        private final List<Float> distances=new ArrayList<>();
        /**
         * Holds the distances in the same order as trainingData, so a sorted distance can be
         * mapped back to its row by searching this list.
         */
        private final List<Float> distancesClone=new ArrayList<>();
        List<float[]> data=new ArrayList<>();
        private final List<float[]> CLASS_HAND_FORWARD_ARRAY =new ArrayList<>();
        private final List<float[]> CLASS_HAND_BACKWARD_ARRAY =new ArrayList<>();
        private final Database database;
        private final Context context;

        public CoreAlgorithm(Context context) {
            database=new Database(context);
            this.context=context;
        }

        /**
         * @param data x, y and z coordinates of Accelerometer data
         * @return The state as either {BACKWARD,FORWARD}
         */

        public int predict(@NonNull float[]data){
            // Reloads the table on every call, so rows inserted since the last prediction take
            // part at once.
            trainingData =getTrainingData();
            // Reached when no row is labelled 0 or 1, for example on a fresh install before
            // processData has run.
            if (trainingData.size()==0) throw new NullPointerException("No training trainingData in Database. Please initialize DataPreprocessor before calling any methods of " +
                    "WalkStateRecognizerAlgorithm.class ");

            // Example: the reading (10, -2, 6) against the seeded row (10.16578, -2.66535,
            // 6.655881) gives squared differences 0.0275 + 0.4427 + 0.4302 = 0.9004, so the
            // distance is about 0.949.
            for (int i = 0; i< trainingData.size(); i++){
                float distance=getDistanceBetween(data, trainingData.get(i));
                distances.add(distance);
                distancesClone.add(distance);
            }
            // Sorts ascending, so the first k entries are the k smallest distances. Only this copy
            // is sorted; distancesClone keeps the original row order.
            Collections.sort(distances, new Comparator<Float>() {
                @Override
                public int compare(Float o1, Float o2) {
                    return o1.compareTo(o2);
                }
            });
            // determineK queries the table again, so k is based on a second count of rows taken
            // after the distances were computed.
            k=determineK();
            for (float distance : distances.subList(0,k)){
                // indexOf returns the first row with an equal distance. If two rows lie at the
                // same distance, that first row is counted twice and the other is never counted.
                // Example: distances [2.0, 0.5, 2.0] sort to [0.5, 2.0, 2.0], and with k = 3 the
                // indices found are 1, 0, 0.
                Integer index=distancesClone.indexOf(distance);
                float[]nearestNeighbour= trainingData.get(index);
                // The float label is compared with the int constant after numeric promotion, so a
                // stored "1.0" matches CLASS_HAND_FORWARD.
                if (nearestNeighbour[LABEL_INDEX]==CLASS_HAND_FORWARD){
                    CLASS_HAND_FORWARD_ARRAY.add(nearestNeighbour);
                }
                else if (nearestNeighbour[LABEL_INDEX]==CLASS_HAND_BACKWARD){
                    CLASS_HAND_BACKWARD_ARRAY.add(nearestNeighbour);
                }
            }
            // Clearing here and before each return keeps one prediction's lists from adding to the
            // next one's.
            trainingData.clear();
            distances.clear();
            distancesClone.clear();
            // Majority vote. Example: neighbour labels 1, 0, 1 give forward 2 against backward 1,
            // so the result is CLASS_HAND_FORWARD. Every kept row has one of the two labels and k
            // is odd, so when k neighbours are counted the first two comparisons decide the
            // result.
            if (CLASS_HAND_BACKWARD_ARRAY.size()> CLASS_HAND_FORWARD_ARRAY.size()){
                CLASS_HAND_FORWARD_ARRAY.clear();
                CLASS_HAND_BACKWARD_ARRAY.clear();
                return CLASS_HAND_BACKWARD;
            }
            else if (CLASS_HAND_FORWARD_ARRAY.size()> CLASS_HAND_BACKWARD_ARRAY.size()){
                CLASS_HAND_FORWARD_ARRAY.clear();
                CLASS_HAND_BACKWARD_ARRAY.clear();
                return CLASS_HAND_FORWARD;
            }
            else if (CLASS_HAND_BACKWARD_ARRAY.size()==k){
                CLASS_HAND_FORWARD_ARRAY.clear();
                CLASS_HAND_BACKWARD_ARRAY.clear();
                return CLASS_HAND_BACKWARD;
            }
            else if (CLASS_HAND_FORWARD_ARRAY.size()==k){
                CLASS_HAND_FORWARD_ARRAY.clear();
                CLASS_HAND_BACKWARD_ARRAY.clear();
                return CLASS_HAND_FORWARD;
            }
            CLASS_HAND_FORWARD_ARRAY.clear();
            CLASS_HAND_BACKWARD_ARRAY.clear();
            return ALGORITHM_ERROR;
        }


        /**
         * Reads every row through a cursor, parses the text columns back to floats, and keeps only
         * rows labelled 0 or 1. The cursor is closed before returning.
         */
        private List<float[]> getTrainingData() {
            Cursor result = database.getData();
            if (result == null) throw new NullPointerException("Unable to retrieve training trainingData from Database");
            List<float[]> trainingData=new ArrayList<>();
            while(result.moveToNext()){
                // Columns 0 to 3 are X, Y, Z and LABEL, in the order the table was created. The
                // values were stored as text by Float.toString, so parseFloat recovers them.
                float[] data={Float.parseFloat(result.getString(0)),Float.parseFloat(result.getString(1)),Float.parseFloat(result.getString(2)),Float.parseFloat(result.getString(3))};
                if (data[LABEL_INDEX]==CLASS_HAND_BACKWARD||data[LABEL_INDEX]==CLASS_HAND_FORWARD){
                    trainingData.add(data);
                }
            }
            result.close();
            return trainingData;
        }
        

        /**
         * k is roughly half the square root of the row count, pushed up to the next odd number.
         * With the 22 seeded rows labelled 0 or 1: sqrt(22) is 4.69, halved is 2.35, rounded is 2,
         * and 2 is even, so k = 3. One row gives round(0.5) = 1, so k is never below 1.
         */
        private int determineK() {
            data = getTrainingData();
            SIZE = data.size();
            // Only the count is needed, so the rows are dropped right away.
            data.clear();
            sizeDouble = SIZE;
            root = Math.sqrt(sizeDouble);
            // Example beyond the seed data: 16 rows give sqrt 4, half 2, even, so k = 3; 4 rows
            // give sqrt 2, half 1, odd, so k = 1.
            int tempK = Math.round((float) (root / 2));
            if (tempK % 2 != 0) {
                return tempK;
            }
            return tempK + 1;
        }

        /**
         * Euclidean distance using only indices 0 to 2 of each array, so the label at index 3 of a
         * training row is ignored. The sum of squares is computed in float, converted to double
         * through its decimal text, square-rooted, and converted back to float through text.
         */
        private Float getDistanceBetween(@NonNull float[]arrayX, @NonNull float[]arrayY){
            float xX= arrayX[X_COORDINATE_INDEX];
            float yX= arrayX[Y_COORDINATE_INDEX];
            float zX=arrayX[Z_COORDINATE_INDEX];

            float xY= arrayY[X_COORDINATE_INDEX];
            float yY= arrayY[Y_COORDINATE_INDEX];
            float zY=arrayY[Z_COORDINATE_INDEX];

            return Float.parseFloat(Double.toString(Math.abs(Math.sqrt(Double.parseDouble(Float.toString((xY - xX) * (xY - xX) + (yY - yX) * (yY - yX) + (zY - zX) * (zY - zX)))))));
        }
    }


    /**
     * Algorithm classifies accelerometer data into two classes {WALKING,NOT_WALKING}
     * The behaviour of algorithm depends upon the quality of training data.
     */

    public static class WalkStateRecognizerAlgorithm{

        /**
         * Constant for not walking state
         */
        public static final int CLASS_NOT_WALKING = 10;

        /**
         * Constant for walking state
         */
        public static final int CLASS_WALKING=11;
        /**
         * Constant for error that occurred while predicting
         */
        static final int ALGORITHM_ERROR=12;
        private static final int X_COORDINATE_INDEX=0;
        private static final int Y_COORDINATE_INDEX=1;
        private static final int Z_COORDINATE_INDEX=2;

        private static final int LABEL_INDEX=3;

        /**
         * SIZE is static and separate from CoreAlgorithm.SIZE; each determineK call here sets it
         * to the count of rows labelled 10 or 11.
         */
        private Integer k;
        public static Integer SIZE;
        private List<float[]> trainingData =new ArrayList<>();
        private final List<Float> distances=new ArrayList<>();
        private final List<Float> distancesClone=new ArrayList<>();
        private final List<float[]> CLASS_WALKING_ARRAY =new ArrayList<>();
        private final List<float[]> CLASS_NOT_WALKING_ARRAY =new ArrayList<>();
        private List<float[]> data;
        private double sizeDouble;
        private double root;
        private final Database database;

        /**
         * Unlike CoreAlgorithm, this class keeps no Context; it needs only the table.
         */
        public WalkStateRecognizerAlgorithm(Context context) {
             database=new Database(context);
        }


        /**
         * @param x Accelerometer data
         * @param y Accelerometer data
         * @param z Accelerometer data
         * @return The state as either {WALKING,NOT_WALKING}
         */
        public Integer predict(@NonNull Float x, @NonNull Float y,@NonNull Float z){
            // k is found before the rows are loaded. With the 53 seeded walk rows, sqrt(53) is
            // 7.28, half is 3.64, which rounds to 4, and 4 is even, so k = 5.
            k=determineK();
            // There is no empty-table check here. With no rows labelled 10 or 11, k is 1, and
            // subList(0, 1) on the empty distance list throws IndexOutOfBoundsException.
            trainingData =getTrainingData();

            // The Float arguments are unboxed here, so a null argument throws
            // NullPointerException.
            float data[]={x,y,z};

            for (int i = 0; i< trainingData.size(); i++){
                float distance=getDistanceBetween(data, trainingData.get(i));
                distances.add(distance);
                distancesClone.add(distance);
            }
            Collections.sort(distances, new Comparator<Float>() {
                @Override
                public int compare(Float o1, Float o2) {
                    return o1.compareTo(o2);
                }
            });
            // Same selection as in CoreAlgorithm: take the k smallest distances, map each one back
            // to the first row with an equal distance, and count that row's label.
            for (float distance : distances.subList(0,k)){
                Integer index=distancesClone.indexOf(distance);
                float[]nearestNeighbour= trainingData.get(index);
                if (nearestNeighbour[LABEL_INDEX]==CLASS_NOT_WALKING){
                    CLASS_NOT_WALKING_ARRAY.add(nearestNeighbour);
                }
                else if (nearestNeighbour[LABEL_INDEX]==CLASS_WALKING){
                    CLASS_WALKING_ARRAY.add(nearestNeighbour);
                }
            }
            trainingData.clear();
            distances.clear();
            distancesClone.clear();

            // Majority vote between NOT_WALKING (10) and WALKING (11). k is odd and every kept row
            // has one of these labels, so an equal count cannot happen when k neighbours are
            // counted.
            if (CLASS_NOT_WALKING_ARRAY.size()> CLASS_WALKING_ARRAY.size()){
                CLASS_WALKING_ARRAY.clear();
                CLASS_NOT_WALKING_ARRAY.clear();
                return CLASS_NOT_WALKING;
            }
            else if (CLASS_WALKING_ARRAY.size()> CLASS_NOT_WALKING_ARRAY.size()){
                CLASS_WALKING_ARRAY.clear();
                CLASS_NOT_WALKING_ARRAY.clear();
                return CLASS_WALKING;
            }
            else if (CLASS_NOT_WALKING_ARRAY.size()==k){
                CLASS_WALKING_ARRAY.clear();
                CLASS_NOT_WALKING_ARRAY.clear();
                return CLASS_NOT_WALKING;
            }
            else if (CLASS_WALKING_ARRAY.size()==k){
                CLASS_WALKING_ARRAY.clear();
                CLASS_NOT_WALKING_ARRAY.clear();
                return CLASS_WALKING;
            }
            CLASS_WALKING_ARRAY.clear();
            CLASS_NOT_WALKING_ARRAY.clear();
            return ALGORITHM_ERROR;
        }

        /**
         * Same parsing as in CoreAlgorithm, but this one keeps only rows labelled 10 or 11.
         */
        private List<float[]> getTrainingData() {
        Cursor result = database.getData();
        if (result == null) throw new NullPointerException("Unable to retrieve training trainingData from Database");
        List<float[]> trainingData=new ArrayList<>();
        while(result.moveToNext()){
            float[] data={Float.parseFloat(result.getString(0)),Float.parseFloat(result.getString(1)),Float.parseFloat(result.getString(2)),Float.parseFloat(result.getString(3))};
            if (data[LABEL_INDEX]==CLASS_NOT_WALKING||data[LABEL_INDEX]==CLASS_WALKING){
                trainingData.add(data);
            }

        }
        result.close();
        return trainingData;
        }


        @NonNull
        private Float getDistanceBetween(@NonNull float[]arrayX, @NonNull float[]arrayY){
            float xX= arrayX[X_COORDINATE_INDEX];
            float yX= arrayX[Y_COORDINATE_INDEX];
            float zX=arrayX[Z_COORDINATE_INDEX];

            float xY= arrayY[X_COORDINATE_INDEX];
            float yY= arrayY[Y_COORDINATE_INDEX];
            float zY=arrayY[Z_COORDINATE_INDEX];

            // Same text round trip and Euclidean formula as CoreAlgorithm.getDistanceBetween, over
            // x, y and z.
            return Float.parseFloat(Double.toString(Math.abs(Math.sqrt(Double.parseDouble(Float.toString((xY - xX) * (xY - xX) + (yY - yX) * (yY - yX) + (zY - zX) * (zY - zX)))))));
        }

        private int determineK() {
             data= getTrainingData();
            SIZE=data.size();
            sizeDouble=SIZE;
            root=Math.sqrt(sizeDouble);
            // Rounds half the square root to the nearest integer, then moves an even result up by
            // one so the vote stays odd. An empty table gives round(0) = 0, which becomes 1.
            int k=Math.round((float)(root/2));

            if (k%2!=0){
                return k;
            }
            return k+1;

        }

    }


    /**
     * Wraps a single table in which every value, label included, is stored as text. Labels go in
     * as Float.toString output such as "1.0" or "10.0" and are parsed back with Float.parseFloat.
     */
    private static class Database extends SQLiteOpenHelper{
        private static final String DATABASE_NAME="walkingdata.db";
        final String TABLE_NAME="walkingdata_table";
        private final String COL_1="X";
        private final String COL_2="Y";
        private final String COL_3="Z";

        private final String COL_4="LABEL";


        Database(Context context){
            // Schema version 1. Raising it runs onUpgrade, which drops the table and every stored
            // row.
            super(context,DATABASE_NAME,null,1);

        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column names written here must match COL_1 to COL_4, because insertData refers
            // to the columns through those constants.
            db.execSQL("create table "+TABLE_NAME+" (X TEXT,Y TEXT,Z TEXT,LABEL TEXT)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            onCreate(db);

        }
        /**
         * SQLiteDatabase.insert returns -1 on failure, so the result is true only when a row was
         * written. Each value is stored as text.
         */
        boolean insertData(float x, float y, float z, float label){
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put(COL_1,Float.toString(x));
            contentValues.put(COL_2,Float.toString(y));
            contentValues.put(COL_3,Float.toString(z));
            contentValues.put(COL_4,Float.toString(label));
            long result = db.insert(TABLE_NAME,null,contentValues);
            return result!=-1;
        }
        /**
         * Returns a cursor over every row with all columns, in table order; callers must close it.
         * No filtering happens here; each classifier filters by label.
         */
        Cursor getData(){
            SQLiteDatabase db=this.getWritableDatabase();
            return db.rawQuery("Select * from " + TABLE_NAME,null);
        }

        private void clearDatabase() {
            SQLiteDatabase db=this.getWritableDatabase();
            // Passing a null where clause deletes every row but keeps the table.
            db.delete(TABLE_NAME,null,null);
        }


    }

    /**
     * Holds the fixed seed rows and an insert helper. Rows labelled 0 or 1 serve CoreAlgorithm,
     * and rows labelled 10 or 11 serve WalkStateRecognizerAlgorithm.
     */
    public static class DataPreprocessor
    {
        /**
         * Constant for not walking state
         */
        static final int CLASS_NOT_WALKING = 10;
        /**
         * Constant for walking state
         */
        static final int CLASS_WALKING=11;
        /**
         * Constant for error that occurred while predicting
         */
        static final int ALGORITHM_ERROR=12;

        private static final int X_COORDINATE_INDEX=0;
        private static final int Y_COORDINATE_INDEX=1;
        private static final int Z_COORDINATE_INDEX=2;

        private static final int LABEL_INDEX=3;
        /**
         * Staging list that processData fills, writes out and then empties.
         */
        private final List<float[]> trainingData=new ArrayList<>();
        private final Database database;
        final Context context;

        public DataPreprocessor(@NonNull Context context){
            database =new Database(context);
            this.context=context;

        }
        /**
         * Inserts every seed row without checking what is already stored, so calling it on a table
         * that already holds them adds a second copy of each. It stops with a RuntimeException at
         * the first failed insert, leaving the earlier rows in place.
         */
        public void processData(){


            // Rows labelled 1 and 0 are the FORWARD and BACKWARD samples used by CoreAlgorithm.
            trainingData.add(new float[]{10.16578f, -2.66535f, 6.655881f, 1f});
            trainingData.add(new float[]{9.48463f, 0.05267244f, 5.3821654f, 1f});
            trainingData.add(new float[]{10.943896f, -3.1483753f, 8.469488f, 1f});

            trainingData.add(new float[]{14.830882f, -4.1012673f, 2.7365725f, 1f});
            trainingData.add(new float[]{8.186973f, -11.631032f, 1.7669208f, 1f});
            trainingData.add(new float[]{12.899959f, -6.477513f, 1.4766026f, 1f});
            trainingData.add(new float[]{8.183473f, -11.678032f, 1.7668208f, 1f});
            trainingData.add(new float[]{10.493786f, -11.456255f, 1.9895816f, 1f});
            trainingData.add(new float[]{10.269928f, -5.17387f, 2.658761f, 1f});
            trainingData.add(new float[]{7.2448545f, -0.08439561f, 2.5617957f, 1f});
            trainingData.add(new float[]{7.647015f, -0.89543146f, 3.3997664f, 1f});
            trainingData.add(new float[]{10.576386f, -2.1272483f, 6.1650696f, 0f});
            trainingData.add(new float[]{17.54471f, -2.835932f, 4.6016555f, 0f});
            trainingData.add(new float[]{19.54471f, -2.935932f, 4.7016554f, 0f});
            trainingData.add(new float[]{5.2181625f, -0.0682475f, 1.9981492f, 0f});
            trainingData.add(new float[]{8.14268f, -8.781932f, 3.452272f, 0f});
            trainingData.add(new float[]{7.2340803f, -7.4028716f, 3.4440591f, 0f});
            trainingData.add(new float[]{4.9176903f, -6.96593f, 1.6280571f, 0f});
            trainingData.add(new float[]{3.823544f, -5.543774f, 0.9528923f, 0f});
            trainingData.add(new float[]{12.899959f, -6.477513f, 1.476053f, 0f});
            trainingData.add(new float[]{10.395624f, -0.5386954f, 3.891775f, 0f});
            trainingData.add(new float[]{8.571242f, -0.16280572f, 2.267309f, 0f});
            // Rows labelled 10 are NOT_WALKING samples for WalkStateRecognizerAlgorithm.
            trainingData.add(new float[]{0.5734113f, 5.172627f, 8.719683f, 10f});
            trainingData.add(new float[]{0.15442601f, 4.0138793f, 8.71303f, 10f});
            trainingData.add(new float[]{-1.1456255f, 4.309563f, 9.80665f, 10f});
            trainingData.add(new float[]{0.7410054f, 0.1448492f, 9.566033f, 10f});
            trainingData.add(new float[]{8.722076f, 0.7314286f, -4.542998f, 10f});
            trainingData.add(new float[]{6.501455f, 5.5401826f, 5.0984526f, 10f});
            trainingData.add(new float[]{9.635465f, 2.208651f, -0.9816227f, 10f});
            trainingData.add(new float[]{8.161834f, -4.76925f, 0.50876784f, 10f});
            trainingData.add(new float[]{7.04927f, -6.195884f, 0.78050977f, 10f});
            trainingData.add(new float[]{8.400057f, -3.6367924f, -2.2840683f, 10f});
            trainingData.add(new float[]{9.018958f, 0.56982f, 1.7034745f, 10f});
            trainingData.add(new float[]{-1.186327f, -3.3602622f, 9.459491f, 10f});
            trainingData.add(new float[]{7.589619f, 1.2737153f, -5.9124813f, 10f});
            trainingData.add(new float[]{5.1726727f, 0.59136784f, -8.383297f, 10f});
            trainingData.add(new float[]{7.6351094f, 0.23702596f, 5.5964465f, 10f});
            trainingData.add(new float[]{8.248025f, -1.352724f, 4.727351f, 10f});
            trainingData.add(new float[]{5.9843073f, -0.770933f, 7.5692687f, 10f});
            trainingData.add(new float[]{8.605958f, -0.8475474f, -3.928885f, 10f});
            trainingData.add(new float[]{5.9029045f, -6.3111157f, 3.4715924f, 10f});
            trainingData.add(new float[]{8.53892f, 5.214515f, 2.1679497f, 10f});
            trainingData.add(new float[]{2.9053638f, -8.617929f, 1.7477672f, 10f});
            trainingData.add(new float[]{9.2547865f, -1.6699557f, 2.3594859f, 10f});
            trainingData.add(new float[]{9.253487f, -1.6345557f, 2.356786f, 10f});
            trainingData.add(new float[]{0f, 0.5f, 9.5f, 10f});
            trainingData.add(new float[]{9.7f, -0.22f, 1.41f, 10f});
            trainingData.add(new float[]{9.3421755f, 1.0929531f, -3.0969f, 10f});
            trainingData.add(new float[]{0.20350714f, -9.32781f, 0.22625206f, 10f});
            trainingData.add(new float[]{5.005079f, -7.657854f, 0.22505496f, 10f});
            // Rows labelled 11 are WALKING samples. Several rows here repeat the same coordinates;
            // each copy is its own neighbour and so counts as its own vote.
            trainingData.add(new float[]{10.576386f, -2.1272483f, 6.1650696f, 11f});
            trainingData.add(new float[]{17.54471f, -2.835932f, 4.6016555f, 11f});
            trainingData.add(new float[]{19.54471f, -2.935932f, 4.7016554f, 11f});
            trainingData.add(new float[]{10.16578f, -2.66535f, 6.655881f, 11f});
            trainingData.add(new float[]{9.48463f, 0.05267244f, 5.3821654f, 11f});
            trainingData.add(new float[]{3.823544f, -5.543774f, 0.9528923f, 11f});
            trainingData.add(new float[]{10.16578f, -2.66535f, 6.655881f, 11f});
            trainingData.add(new float[]{7.2340803f, -7.4028716f, 3.4440591f, 11f});
            trainingData.add(new float[]{8.14268f, -8.781932f, 3.452272f, 11f});
            trainingData.add(new float[]{4.9176903f, -6.96593f, 1.6280571f, 11f});
            trainingData.add(new float[]{10.576386f, -2.1272483f, 6.1650696f, 11f});
            trainingData.add(new float[]{17.54471f, -2.835932f, 4.6016555f, 11f});
            trainingData.add(new float[]{19.54471f, -2.935932f, 4.7016554f, 11f});
            trainingData.add(new float[]{5.2181625f, -0.0682475f, 1.9981492f, 11f});
            trainingData.add(new float[]{7.2340803f, -7.4028716f, 3.4440591f, 11f});
            trainingData.add(new float[]{14.830882f, -4.1012673f, 2.7365725f, 11f});
            trainingData.add(new float[]{8.186973f, -11.631032f, 1.7669208f, 11f});
            trainingData.add(new float[]{12.899959f, -6.477513f, 1.4766026f, 11f});
            trainingData.add(new float[]{10.493786f, -11.456255f, 1.9895816f, 11f});
            trainingData.add(new float[]{10.269928f, -5.17387f, 2.658761f, 11f});
            trainingData.add(new float[]{10.33098f, -2.1404164f, 2.2110453f, 11f});
            trainingData.add(new float[]{7.303512f, -0.5602432f, 2.1655555f, 11f});
            trainingData.add(new float[]{11.198878f, -2.6779146f, 2.633622f, 11f});
            trainingData.add(new float[]{11.729194f, 0.6955156f, 1.796884f, 11f});
            trainingData.add(new float[]{11.688493f, -0.6476316f, 2.19668f, 11f});

            for (int i=0;i<trainingData.size();i++){
                float [] dataPointer=trainingData.get(i);
                if (!database.insertData(dataPointer[X_COORDINATE_INDEX],dataPointer[Y_COORDINATE_INDEX],dataPointer[Z_COORDINATE_INDEX],dataPointer[LABEL_INDEX])){
                    throw new RuntimeException("Error while inserting training trainingData in Database");
                }
            }

            // Emptying the list lets a second processData call on the same instance start from the
            // seed rows alone.
            trainingData.clear();

        }

        /**
         * Opens a separate Database on the given context and closes it after the single insert,
         * rather than using the field. Only data[0..2] are read, and the label comes from the
         * parameter.
         */
        boolean insertTrainingData(@NonNull float[]data, @NonNull float label, @NonNull Context context) {
            Database database=new Database(context);
            boolean inserted=database.insertData(data[X_COORDINATE_INDEX],data[Y_COORDINATE_INDEX],data[Z_COORDINATE_INDEX],label);
            database.close();
            return inserted;
        }
    }


    /**
     * Converts a step count into two-decimal strings by multiplying it by a fixed factor. A null
     * count throws NullPointerException when it is unboxed.
     */
    public static class Utils{

        /**
         * The factors are used as given; with 1000 steps, distance gives 696.8085, shown as
         * "696.81", and calories give 45.21276, shown as "45.21".
         */
        private static final float DISTANCE_CALCULATION_CONSTANT=0.6968085f;
        private static final float CALORIES_CALCULATION_CONSTANT=0.04521276f;
        private DecimalFormat decimalFormat;

        public String calculateCaloriesFromFootsteps(Integer footsteps) {

            // The pattern "0.00" always prints two decimals, so 0 steps gives "0.00".
            // DecimalFormat rounds with HALF_EVEN by default and formats for the default locale.
            decimalFormat = new DecimalFormat("0.00");

            // The product is computed in float, so very large step counts lose precision before
            // formatting.
            float output = footsteps * CALORIES_CALCULATION_CONSTANT;

            return decimalFormat.format(output);
        }
        public String calculateDistanceFromFootsteps(Integer footsteps) {

            decimalFormat = new DecimalFormat("0.00");

            // Same formatting steps as the calorie method, using the distance factor.
            float output = footsteps * DISTANCE_CALCULATION_CONSTANT;

            return decimalFormat.format(output);
        }
    }
}
