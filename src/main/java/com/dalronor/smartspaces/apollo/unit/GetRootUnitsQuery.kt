package com.dalronor.smartspaces.apollo.unit

import com.dalronor.smartspaces.apollo.type.CustomType
import dd.i_2
import g4.m_2
import g4.n_2
import g4.o_2
import g4.q_2
import g4.s_2
import i4.h_2
import i4.k_2
import i4.p_2

class GetRootUnitsQuery : o_2<GetRootUnitsQuery.Data, GetRootUnitsQuery.Data, m_2.c_2> {
  /**
   * A fixed 64-hex-digit id. Nothing here recomputes it, so editing QUERY_DOCUMENT leaves it as it
   * is.
   */
  override fun operationId(): String = "794e1e1d00ad8783fb52273f887f070c25a94cc931d4d58f7104748606a6efc9"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The query takes no variables.
   */
  override fun variables(): m_2.c_2 = m_2.b

  override fun wrapData(data: Data): Data = data

  override fun responseFieldMapper(): i4.m_2<Data> = object : i4.m_2<Data> {
    override fun map(responseReader: i4.o_2): Data = Data.invoke(responseReader)
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: s_2
  ): i_2 = h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun name(): n_2 = OPERATION_NAME

  /**
   * This is the top-level response. units is required, so reading fails rather than yielding null.
   */
  class Data(
    val units: Units
  ) : m_2.b_2 {
    override fun marshaller(): i4.n_2 = object : i4.n_2 {
      override fun marshal(writer: p_2) {
        writer.i(RESPONSE_FIELDS[0], units.marshaller())
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Data) return false

      if (units != other.units) return false

      return true
    }

    override fun hashCode(): Int {
      var result = units.hashCode()
      return result
    }

    override fun toString() = "Data(units=$units)"

    companion object {
      // Root "units" field, requested with the argument roots: true
      private val RESPONSE_FIELDS = arrayOf(
        q_2.g.g(
        "units",
        "units",
        mapOf<String, Any>(
        "roots" to "true"
        ),
        false,
        null
        )
      )

      operator fun invoke(reader: i4.o_2): Data {
        // If units is missing or null, the !! throws a NullPointerException.
        val units = reader.f<Units>(RESPONSE_FIELDS[0]) { reader ->
                Units.invoke(reader)
        }!!

        return Data(
          units = units
        )
      }
    }
  }

  /**
   * Both the nodes list and each of its entries may be null.
   */
  class Units(
    val __typename: String,
    val nodes: List<Node?>?
  ) {
    fun marshaller(): i4.n_2 = object : i4.n_2 {
      override fun marshal(writer: p_2) {
        writer.c(RESPONSE_FIELDS[0], __typename)
        // A null list is passed to the writer as is, and null items are written as null entries.
        writer.f(RESPONSE_FIELDS[1], nodes) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.b(value?.marshaller())
          }
        }
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Units) return false

      if (__typename != other.__typename) return false
      if (nodes != other.nodes) return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      // A null nodes list contributes 0 to the hash.
      result = 31 * result + (nodes?.hashCode() ?: 0)
      return result
    }

    override fun toString() = "Units(__typename=$__typename, nodes=$nodes)"

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        q_2.g.h("__typename", "__typename", null, false, null),
        q_2.g.f("nodes", "nodes", null, true, null)
      )

      operator fun invoke(reader: i4.o_2): Units {
        // __typename is required; a missing value throws here.
        val __typename = reader.b(RESPONSE_FIELDS[0])!!
        // Each list item is read as a nested Node object
        val nodes = reader.d<Node>(RESPONSE_FIELDS[1]) { reader ->
          reader.a<Node> { reader ->
                Node.invoke(reader)
          }
        }

        return Units(
          __typename = __typename,
          nodes = nodes
        )
      }
    }
  }

  class Node(
    val __typename: String,
    val id: String,
    val name: String?
  ) {
    fun marshaller(): i4.n_2 = object : i4.n_2 {
      override fun marshal(writer: p_2) {
        writer.c(RESPONSE_FIELDS[0], __typename)
        // id was declared with CustomType.ID, and this cast must match how RESPONSE_FIELDS[1] is
        // built.
        writer.b(RESPONSE_FIELDS[1] as q_2.d_2, id)
        writer.c(RESPONSE_FIELDS[2], name)
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Node) return false

      if (__typename != other.__typename) return false
      if (id != other.id) return false
      if (name != other.name) return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + id.hashCode()
      result = 31 * result + (name?.hashCode() ?: 0)
      return result
    }

    override fun toString() = "Node(__typename=$__typename, id=$id, name=$name)"

    companion object {
      /**
       * Order matters, because marshaller and invoke address these fields by index.
       */
      private val RESPONSE_FIELDS = arrayOf(
        q_2.g.h("__typename", "__typename", null, false, null),
        q_2.g.b("id", "id", null, false, CustomType.ID, null),
        q_2.g.h("name", "name", null, true, null)
      )

      operator fun invoke(reader: i4.o_2): Node {
        // __typename and id must be present, and a missing one throws. name may be absent and then
        // stays null.
        val __typename = reader.b(RESPONSE_FIELDS[0])!!
        val id = reader.a<String>(RESPONSE_FIELDS[1] as q_2.d_2)!!
        val name = reader.b(RESPONSE_FIELDS[2])

        return Node(
          __typename = __typename,
          id = id,
          name = name
        )
      }
    }
  }

  companion object {
    private val OPERATION_NAME: n_2 = object : n_2 {
      override fun name(): String = "GetRootUnits"
    }

    /**
     * Keep this selection in step with the RESPONSE_FIELDS arrays. A required field left out here
     * would make its !! read throw.
     */
    private val QUERY_DOCUMENT: String = k_2.a(
      "query GetRootUnits {\n" +
      "  units(roots: true) {\n" +
      "    __typename\n" +
      "    nodes {\n" +
      "      __typename\n" +
      "      id\n" +
      "      name\n" +
      "    }\n" +
      "  }\n" +
      "}"
    )
  }
}
